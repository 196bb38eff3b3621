/*
 * Binds a list of coupons to ListView rows, showing each coupon's name, amount and formatted end
 * time. It can also mark one row as selected. The chosen row is kept in selectPosition, and the
 * marker appears only when the adapter was built as selectable.
 */
package cc.caltevo.major.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.TimeUtil2;
import cc.caltevo.major.entity.Coupon;

import java.util.List;

/**
 * 优惠券列表；可选择时标出选中的一张
 */
public class TicketsLVAdapter extends BaseAdapter {
    private final Context context;
    private final List<Coupon> coupons;
    private final boolean selectable;
    private final CouponSelectListener listener;
    /**
     * -1 marks no row, since getView compares every real position, 0 or above, against this value.
     */
    private int selectPosition = -1;

    public interface CouponSelectListener {
        void onPositionSelected(int position);

        void onCouponClick(Coupon coupon);
    }

    /**
     * @param type  券列表的类型
     * @param state 券的状态
     */
    public TicketsLVAdapter(Context context, List<Coupon> coupons, int type, int state, boolean selectable, CouponSelectListener listener) {
        this.context = context;
        this.coupons = coupons;
        this.selectable = selectable;
        this.listener = listener;
    }

    /**
     * Only stores the position and does not refresh the list, so the caller must call
     * notifyDataSetChanged for the marker to move. A negative position clears the selection
     * without calling the listener.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
        if (listener != null && position >= 0) {
            listener.onPositionSelected(position);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows instead of failing on size().
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so every field below must be set again to avoid
        // showing an earlier coupon's values.
        View view = convertView != null ? convertView : View.inflate(context, R.layout.item_ticket, null);
        Coupon coupon = getItem(position);
        ((TextView) view.findViewById(R.id.id_ticket_name)).setText(coupon.getName());
        ((TextView) view.findViewById(R.id.id_ticket_amount)).setText(coupon.getAmount());
        ((TextView) view.findViewById(R.id.id_ticket_end)).setText(TimeUtil2.formatDate(coupon.getEndTime()));
        // Visibility is set on every bind because a recycled row may still carry the marker; with
        // selectPosition 2, only row 2 shows it.
        view.findViewById(R.id.id_ticket_selected).setVisibility(selectable && position == selectPosition ? View.VISIBLE : View.GONE);
        return view;
    }
}
