/*
 * Shows a dialog listing regions in a RecyclerView and reports the region the user taps.
 * newInstance puts the preselected name and the region list into the arguments, onCreate reads
 * them back, and onViewCreated calls init, which falls back to names from a string array resource
 * when the list is null or empty. Each row shows a checked marker when its name matches the
 * selected name, ignoring case. Tapping a row passes that Region to the listener set through
 * setSelectListener and then dismisses the dialog. The listener lives only in a field, so it is
 * not restored when the system recreates the fragment.
 */
package cc.caltevo.major.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.entity.Region;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class SelectCountryKfjsqFrag extends DialogFragment {
    private final static String TAG = SelectCountryKfjsqFrag.class.getSimpleName();
    private SelectListener mListener;
    private ArrayList<Region> mRegionlist;
    private RecyclerView mCountryRecycler;

    private String mSelected;
    private static final String ARG_SELECTED = "arg_selected";
    private static final String ARG_REGIONS = "arg_regions";

    /**
     * Both values go into the arguments Bundle so that onCreate can read them back. The list is
     * stored as a Serializable, so its Region entries must be serializable when the bundle is
     * written out.
     */
    public static SelectCountryKfjsqFrag newInstance(String selected, ArrayList<Region> regions) {
        SelectCountryKfjsqFrag fragment = new SelectCountryKfjsqFrag();
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED, selected);
        args.putSerializable(ARG_REGIONS, regions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when no arguments were set, so the fragment has to be
        // created through newInstance.
        mSelected = getArguments().getString(ARG_SELECTED);
        mRegionlist = (ArrayList<Region>) getArguments().getSerializable(ARG_REGIONS);
    }

    public void setSelectListener(SelectListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_select_country, container);
        // Only the recycler reference is kept here. It is filled later by init, which
        // onViewCreated calls after this method returns.
        mCountryRecycler = view.findViewById(R.id.id_lv_country);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil2.e(TAG, "onViewCreated()");
        init();
    }

    private void init() {
        // For example, a null or zero-size list is replaced by one Region per string in
        // stripePayCountryList, and each of those Regions has only its name set.
        if (mRegionlist == null || mRegionlist.size() <= 0) {
            String[] list = getResources().getStringArray(R.array.stripePayCountryList);
            LogUtil2.e(TAG, "list:" + list.length);
            mRegionlist = new ArrayList();
            for (String countryName : list) {
                Region region = new Region();
                region.setRegionName(countryName);
                mRegionlist.add(region);
            }
        }

        mCountryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mCountryRecycler.setAdapter(new CommonAdapter<Region>(getContext(), R.layout.item_pay_country, mRegionlist) {
            @Override
            protected void convert(ViewHolder holder, Region item, int position) {
                // The row reads from mRegionlist by position, which is the same list handed to the
                // adapter. The Region is final so that the click listener below can capture it.
                final Region region = mRegionlist.get(position);
                holder.setText(R.id.id_country_name, region.getRegionName());
                // With selected "france", the row named "France" gets the checked drawable. Every
                // region name must be non-null here.
                if (!region.getRegionName().equalsIgnoreCase(mSelected)) {
                    holder.setBackgroundRes(R.id.id_iv_country_selected, R.drawable.unchecked_country);
                } else {
                    holder.setBackgroundRes(R.id.id_iv_country_selected, R.drawable.cheked_country);
                }

                holder.setOnClickListener(R.id.id_item_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil2.e(TAG, "onclick:");
                        if (mListener != null) {
                            mListener.onSelect(region);
                        }

                        // The dialog closes on any tap, even when no listener is set.
                        dismiss();
                    }
                });
            }

            // This override only calls super, so it leaves the adapter's binding unchanged.
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        });
    }

    /**
     * Receives the tapped Region. The fragment dismisses itself right after this call.
     */
    public interface SelectListener {
        void onSelect(Region country);
    }
}
