/*
 * Shows a user's tickets in three swipeable pages with three tabs above them. Each page is a
 * TicketsListFragment built with the intent's ticketType and one of the status values 0, 1 and -1.
 * Tab taps and swipes stay in step: selectTab moves the pager, onPageSelected recolors the tabs
 * and records currentPage, and onPageScrolled slides an underline by changing one margin. The
 * underline moves through the right margin when the saved language is fa or ar, and through the
 * left margin otherwise.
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
 * 用户无效卡券界面
 */
public class InvalidTicketsActivity extends AlienBaseActivity implements
		View.OnClickListener, TicketsListFragment.TicketsListListener {
	private View tabLine;
	private TextView unusedTab;
	private TextView usedTab;
	private TextView overdueTab;
	private int tabWidth;
	private int tabOffset = 0;
	private int ticketType = 0;
	private boolean rtlLayout = false; // true：布局往右对齐(RTL)，false：布局往左对齐(LTR)
	private ViewPager ticketsPager;
	private int currentPage;
	private CouponViewPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private String screenName = "InvalidTicketsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invalid_tickets);
		String lang = PrefsUtil.getString(getApplicationContext(),
				"language", "auto");
		// Only these two language codes switch the underline to right-margin movement; 'auto' and
		// every other value stay left-to-right.
		if (lang.equalsIgnoreCase("fa") || lang.equalsIgnoreCase("ar")) {
			rtlLayout = true;
		} else {
			rtlLayout = false;
		}
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The same ticketType goes to all three fragments; only the second argument differs
		// between pages.
		ticketType = getIntent().getIntExtra("ticketType", 0);
		findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);
		TextView titleTv = (TextView) findViewById(R.id.actionbar_title);
		titleTv.setText(getString(R.string.mine_card_str));
		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		ticketsPager = (ViewPager) findViewById(R.id.invalid_tickets_viewpager);
		unusedTab = (TextView) findViewById(R.id.id_tv_unused);
		usedTab = (TextView) findViewById(R.id.id_tv_used);
		overdueTab = (TextView) findViewById(R.id.id_tv_overdue);
		unusedTab.setOnClickListener(this);
		usedTab.setOnClickListener(this);
		overdueTab.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		// The fragment at index i backs tab i (unused, used, overdue), so tab indexes and page
		// indexes stay equal.
		int[] types = { 0, 1, -1 };
		for (int i = 0; i < types.length; i++) {
			fragments.add(TicketsListFragment.newInstance(ticketType, types[i]));
		}
		pagerAdapter = new CouponViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		ticketsPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both neighbours of any page alive, so all three fragments stay
		// created.
		ticketsPager.setOffscreenPageLimit(2);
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
				// currentPage is the page last settled on, and page is the left page of the pair
				// on screen, so each branch handles one drag direction. Example with tabWidth 360
				// and tabOffset 130: dragging halfway from page 0 (offset 0.5) gives 360*0.5+0+130
				// = 310.
				if (currentPage == 0 && page == 0) {
					if (rtlLayout) {
						params.rightMargin = (int) (tabWidth * positionOffset
								+ currentPage * tabWidth)
								+ tabOffset;
					} else {
						params.leftMargin = (int) (tabWidth * positionOffset
								+ currentPage * tabWidth)
								+ tabOffset;
					}
				} else if (currentPage == 1 && page == 0) {
					// When dragging back from page 1 to 0, the offset falls from 1 to 0. Halfway
					// gives 360 + (0.5-1)*360 + 130 = 310, the same point as the forward drag.
					if (rtlLayout) {
						params.rightMargin = (int) (currentPage * tabWidth + (positionOffset - 1)
								* tabWidth)
								+ tabOffset;
					} else {
						params.leftMargin = (int) (currentPage * tabWidth + (positionOffset - 1)
								* tabWidth)
								+ tabOffset;
					}
				} else if (currentPage == 1 && page == 1) {
					if (rtlLayout) {
						params.rightMargin = (int) (currentPage * tabWidth + tabWidth
								* positionOffset)
								+ tabOffset;
					} else {
						params.leftMargin = (int) (currentPage * tabWidth + tabWidth
								* positionOffset)
								+ tabOffset;
					}
				} else if (currentPage == 2 && page == 1) {
					if (rtlLayout) {
						params.rightMargin = (int) (currentPage * tabWidth + (positionOffset - 1)
								* tabWidth)
								+ tabOffset;
					} else {
						params.leftMargin = (int) (currentPage * tabWidth + (positionOffset - 1)
								* tabWidth)
								+ tabOffset;
					}
				}
				// Setting the params back is what makes the view lay itself out at the new margin.
				tabLine.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int page) {
			}
		});
		initTabLine();
	}

	/**
	 * 初始化标签线
	 */
	private void initTabLine() {
		tabLine = (View) findViewById(R.id.id_view_tabline);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Each tab takes a third of the screen width. Integer division drops any remainder, so
		// 1080 px gives 360.
		tabWidth = outMetrics.widthPixels / 3;
		ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
		// Centers the line under a tab: with tabWidth 360 and a 100 px line, the offset is 130.
		tabOffset = (tabWidth - lp.width) / 2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_btn:
			finish();
			break;
		case R.id.id_tv_unused:
			selectTab(0);
			break;
		case R.id.id_tv_used:
			selectTab(1);
			break;
		case R.id.id_tv_overdue:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择Tab
	 */
	private void selectTab(int page) {
		updateTabColors(page);
		// Colors are set directly because selecting the page already shown does not fire
		// onPageSelected.
		ticketsPager.setCurrentItem(page);
	}

	/**
	 * 更新Tab颜色
	 */
	private void updateTabColors(int page) {
		// Every tab is reset first, then only the chosen one is highlighted. A page outside 0-2
		// leaves all tabs plain.
		unusedTab.setTextColor(getResources().getColor(
				R.color.cl_common_text_color));
		usedTab.setTextColor(getResources().getColor(
				R.color.cl_common_text_color));
		overdueTab.setTextColor(getResources().getColor(
				R.color.cl_common_text_color));
		switch (page) {
		case 0:
			unusedTab.setTextColor(getResources().getColor(R.color.title_bg));
			break;
		case 1:
			usedTab.setTextColor(getResources().getColor(R.color.title_bg));
			break;
		case 2:
			overdueTab.setTextColor(getResources().getColor(R.color.title_bg));
			break;
		default:
			break;
		}
	}

	public class CouponViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		CouponViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
		 * Left empty, so the adapter never removes a page's fragment when it leaves the offscreen
		 * window. The three fragments stay in use for the whole activity.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	@Override
	public void onListChanged() {
		// Called by a fragment when its list changes, so the pager re-asks the adapter for its
		// pages.
		refreshPage();
	}

	@Override
	public void onRequestCoupons() {
		new ServiceClient().requestCouponList(getApplicationContext(),
				(Handler) null);
	}

	@Override
	public void onCouponCountChanged(int coupontType, int count) {
	}

	/**
	 * 重新显示各页的优惠券
	 */
	private void refreshPage() {
		pagerAdapter.notifyDataSetChanged();
	}
}
