/*
 * Lists coupons passed in as JSON and returns the one the user picks. onCreate parses the
 * couponListJson extra and finds the index of the coupon whose id equals the selectCoupon extra;
 * initViews hands that index to TicketsLVAdapter as the highlighted row. Tapping a row, the back
 * button and the system back key all call returnResult before the activity ends. returnResult sets
 * result code 1 with the chosen coupon as JSON under RESULT, and leaves RESULT out when nothing is
 * selected.
 */
package cc.caltevo.major.alienUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.adapter.TicketsLVAdapter;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.entity.Coupon;

import java.util.List;

public class SelectCouponActivity extends AlienBaseActivity implements TicketsLVAdapter.CouponSelectListener, View.OnClickListener {

    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView fourthLabel;
    private View bottomLine;
    private List<Coupon> coupons;

    private String searchText = "";
    private int pageType;
    private String pageKey = "lastShowPage";
    private TicketsLVAdapter adapter;
    /**
     * -1 means no coupon is selected; returnResult then leaves out the RESULT extra.
     */
    private int selectedPosition = -1;
    private long selectedCouponId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tickets);

        Intent intent = getIntent();
        String couponList = intent.getStringExtra("couponListJson");
        // Defaults to -1 when the extra is absent; findCouponIndex matches that only if some
        // coupon has id -1.
        selectedCouponId = intent.getLongExtra("selectCoupon", -1);

        if (couponList != null) {
            // coupons stays null when the extra is missing, and findCouponIndex then returns -1.
            coupons = JsonUtils.jsonToList(couponList, Coupon[].class);
        }
        selectedPosition = this.findCouponIndex(selectedCouponId, coupons);
        initViews();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.select_coupon));

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.id_select_coupon_list_view);
        // The activity passes itself as the CouponSelectListener. Both of its callbacks are empty,
        // so selection is handled by the item click listener below.
        adapter = new TicketsLVAdapter(this, coupons, 1, 0, true, this);
        adapter.setSelectPosition(selectedPosition);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                // returnResult must run before finish, so the result is already set when the
                // caller receives it.
                returnResult();
                finish();
            }
        });
    }

    /**
     * A linear scan that returns the first index whose id equals selectedCouponId. A null list, an
     * empty list or no match gives -1.
     */
    private int findCouponIndex(final long selectedCouponId, final List<Coupon> coupons) {
        if (coupons != null && coupons.size() > 0) {

            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i).getId() == selectedCouponId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onPositionSelected(int position) {

    }

    @Override
    public void onCouponClick(Coupon coupon) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                returnResult();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super.onBackPressed, which finishes the activity.
        returnResult();
        super.onBackPressed();
    }

    // Sets the selected coupon, if any, as the activity result
    public void returnResult() {
        Intent intent = new Intent(this, SelectCouponActivity.class);
        if (selectedPosition >= 0) {
            intent.putExtra("RESULT", JsonUtils.toJson2(coupons.get(selectedPosition)));
        }
        // The caller receives result code 1, not RESULT_OK, whether or not a coupon is attached.
        setResult(1, intent);
    }
}
