/*
 * Shows a user's tickets in two swipeable pages, unused and used, each a TicketsListFragment; the
 * third tab in the shared layout is hidden. Tabs and pager stay in step the same way as on the
 * invalid-tickets screen, except that the underline always moves by its left margin. The page in
 * view is saved to preferences when the user leaves by either back route, and it is restored on
 * the next open. The exception is when the screen is opened with from set to 'vip', which always
 * opens the used page. Fragments report coupon counts through onCouponCountChanged to label the
 * tabs.
 */
package cc.caltevo.major.alienUI.mytickets;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券界面
 */
public class MyTicketsActivity extends AlienBaseActivity implements
		View.OnClickListener, TicketsListFragment.TicketsListListener {

	private View tabLine;
	private TextView unusedTab;
	private TextView usedTab;
	private int tabWidth;
	private int tabOffset = 0;

	private ViewPager ticketsPager;
	private int currentPage = 0;
	private List<Fragment> fragments;
	private MyTicketsPagerAdapter pagerAdapter;
	/**
	 * Read from the intent and may be null, which the check in initViews allows for.
	 */
	private String from = "";
	/**
	 * Preference key for the page index restored on the next open.
	 */
	private String lastPageKey = "lastShowPage";
	public final static int TYPE_EXPIRED = 1;
	public final static int TYPE_UNUSED = 2;
	public final static int TYPE_USED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytickets);
		from = getIntent().getStringExtra("from");
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.actionbar_title);
		titleTv.setText(getString(R.string.mine_card_str));
		findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		ticketsPager = (ViewPager) findViewById(R.id.id_tickets_viewpager);
		unusedTab = (TextView) findViewById(R.id.id_tv_unused);
		unusedTab.setText(getString(R.string.coupon_0));
		usedTab = (TextView) findViewById(R.id.id_tv_used);
		usedTab.setText(getString(R.string.coupon_1));
		// Only two pages exist, so the overdue tab from the layout is hidden.
		findViewById(R.id.id_tv_overdue).setVisibility(View.GONE);
		unusedTab.setOnClickListener(this);
		usedTab.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		// Both fragments get 0 as the second argument. The page is set by the first argument:
		// TYPE_UNUSED for index 0 and TYPE_USED for index 1.
		int[] types = { 0, 0 };
		for (int i = 0; i < types.length; i++) {
			fragments.add(TicketsListFragment.newInstance(
					(i == 0 ? TYPE_UNUSED : TYPE_USED), types[i]));
		}
		pagerAdapter = new MyTicketsPagerAdapter(getSupportFragmentManager(),
				fragments);
		ticketsPager.setAdapter(pagerAdapter);
		ticketsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				updateTabColors(page);
				currentPage = page;
			}

			@Override
			public void onPageScrolled(int page, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine
						.getLayoutParams();
				// Same underline arithmetic as the three-tab screen, but with tabWidth equal to
				// half the screen. Example with a 1080 px screen and a 100 px line: tabWidth is
				// 540 and tabOffset is 220, so halfway from page 0 the margin is 540*0.5+220 =
				// 490.
				if (currentPage == 0 && page == 0) {
					params.leftMargin = (int) (tabWidth * positionOffset
							+ currentPage * tabWidth)
							+ tabOffset;
				} else if (currentPage == 1 && page == 0) {
					params.leftMargin = (int) (currentPage * tabWidth + (positionOffset - 1)
							* tabWidth)
							+ tabOffset;
				} else if (currentPage == 1 && page == 1) {
					params.leftMargin = (int) (currentPage * tabWidth + tabWidth
							* positionOffset)
							+ tabOffset;
				} else if (currentPage == 2 && page == 1) {
					params.leftMargin = (int) (currentPage * tabWidth + (positionOffset - 1)
							* tabWidth)
							+ tabOffset;
				}
				tabLine.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int page) {
			}
		});
		// Must run before selectTab so tabLine, tabWidth and tabOffset are set before the first
		// page switch.
		initTabLine();
		if (from != null && from.equalsIgnoreCase("vip")) {
			selectTab(1);
		} else {
			// Falls back to page 0 when no page has been saved yet.
			selectTab(PrefsUtil.getInt(getApplicationContext(), lastPageKey, 0));
		}
	}

	/**
	 * 初始化标签线
	 */
	private void initTabLine() {
		tabLine = (View) findViewById(R.id.id_view_tabline);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Half the screen per tab, because only two tabs show.
		tabWidth = outMetrics.widthPixels / 2;
		ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
		tabOffset = (tabWidth - lp.width) / 2;
	}

	@Override
	public void onBackPressed() {
		// The page is also saved in the action-bar back handler, because finish() there does not
		// go through onBackPressed.
		PrefsUtil.putInt(getApplicationContext(), lastPageKey, currentPage);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_btn:
			PrefsUtil.putInt(getApplicationContext(), lastPageKey, currentPage);
			finish();
			break;
		case R.id.id_tv_unused:
			selectTab(0);
			break;
		case R.id.id_tv_used:
			selectTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换到选中标签
	 */
	private void selectTab(int page) {
		// Colors are set here as well because selecting the page already shown, such as the
		// default page 0, fires no onPageSelected.
		updateTabColors(page);
		ticketsPager.setCurrentItem(page);
	}

	/**
	 * 更新标签颜色
	 */
	private void updateTabColors(int page) {
		unusedTab.setTextColor(getResources().getColor(
				R.color.cl_common_text_color));
		usedTab.setTextColor(getResources().getColor(
				R.color.cl_common_text_color));
		switch (page) {
		case 0:
			unusedTab.setTextColor(getResources().getColor(R.color.cl2fc78e));
			break;
		case 1:
			usedTab.setTextColor(getResources().getColor(R.color.cl2fc78e));
			break;
		default:
			break;
		}
	}

	class MyTicketsPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		MyTicketsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * Left empty, so neither fragment is removed by the adapter when its page goes off screen.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	@Override
	public void onListChanged() {
		refreshPage();
	}

	@Override
	public void onRequestCoupons() {
		new ServiceClient().requestCouponList(getApplicationContext(),
				(Handler) null);
	}

	@Override
	public void onCouponCountChanged(int coupontType, int count) {
		// Example: a count of 4 for TYPE_UNUSED sets the first tab to its label followed by '(4)'.
		// Any other type changes nothing.
		if (coupontType == TYPE_UNUSED) {
			unusedTab.setText(getString(R.string.coupon_0) + "(" + count + ")");
		} else if (coupontType == TYPE_USED) {
			usedTab.setText(getString(R.string.coupon_1) + "(" + count + ")");
		}
	}

	/**
	 * 重新显示各页的优惠券
	 */
	private void refreshPage() {
		pagerAdapter.notifyDataSetChanged();
	}
}
