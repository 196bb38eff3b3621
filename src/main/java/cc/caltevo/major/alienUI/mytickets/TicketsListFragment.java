/*
 * Shows one filtered page of the coupons cached as a JSON list in shared preferences, and keeps
 * that page in step with the cache. On view creation it listens for preference changes, filters
 * the cache into the adapter's list, and asks the host to fetch fresh coupons. A change to the
 * coupon key filters again and tells the host. The host activity must implement
 * TicketsListListener, which also gets the count after every filtering.
 */
package cc.caltevo.major.alienUI.mytickets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.caltevo.major.R;
import cc.caltevo.major.adapter.TicketsLVAdapter;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页优惠券：用户已保存的券中符合 type（未使用、已使用、已过期，或券种）与 state 的券。
 * 打开时请求刷新券列表，列表更新后重新显示并通知数量
 */
public class TicketsListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String ARG_TYPE = "type";
    private static final String ARG_STATE = "state";
    /**
     * The adapter reads this same list object, so showCoupons clears and refills it rather than
     * replacing it.
     */
    private final List<Coupon> coupons = new ArrayList<>();
    private TicketsLVAdapter adapter;
    private TicketsListListener listener;

    public interface TicketsListListener {
        void onListChanged();

        void onRequestCoupons();

        void onCouponCountChanged(int couponType, int count);
    }

    public static TicketsListFragment newInstance(int type, int state) {
        TicketsListFragment fragment = new TicketsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // TicketsListListener.
        listener = (TicketsListListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_tickets_list, container, false);
        // Built non-selectable and with no listener, so rows never show the selected marker.
        adapter = new TicketsLVAdapter(getContext(), coupons, getArguments().getInt(ARG_TYPE), getArguments().getInt(ARG_STATE), false, null);
        listView.setAdapter(adapter);
        // Listen first, so that a list saved while this page reads the cache is not missed.
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
        showCoupons();
        // The fetch is requested after the cached list is shown, so the page fills at once and
        // updates when the new list is saved.
        listener.onRequestCoupons();
        return listView;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so a destroyed view gets no redraws.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any key other than the coupon list is ignored.
        if (ServiceClient.COUPON_LIST_KEY.equals(key) && adapter != null) {
            showCoupons();
            listener.onListChanged();
        }
    }

    private void showCoupons() {
        int type = getArguments().getInt(ARG_TYPE);
        int state = getArguments().getInt(ARG_STATE);
        coupons.clear();
        // A missing key reads as an empty array, and a null parse result is treated as no coupons.
        List<Coupon> all = JsonUtils.jsonToList(PrefsUtil.getString(getContext(), ServiceClient.COUPON_LIST_KEY, "[]"), Coupon[].class);
        for (Coupon coupon : all == null ? new ArrayList<Coupon>() : all) {
            boolean matches;
            // The three fixed page types filter only by coupon state: 0, 1 or -1. Any other type
            // filters by both coupon type and the page's state, and type 0 accepts every coupon
            // type.
            switch (type) {
                case MyTicketsActivity.TYPE_UNUSED:
                    matches = coupon.getState() == 0;
                    break;
                case MyTicketsActivity.TYPE_USED:
                    matches = coupon.getState() == 1;
                    break;
                case MyTicketsActivity.TYPE_EXPIRED:
                    matches = coupon.getState() == -1;
                    break;
                default:
                    matches = (type == 0 || coupon.getType() == type) && coupon.getState() == state;
                    break;
            }
            if (matches) {
                coupons.add(coupon);
            }
        }
        adapter.notifyDataSetChanged();
        // The count is reported after every filtering, including 0 when the cache is empty.
        listener.onCouponCountChanged(type, coupons.size());
    }
}
