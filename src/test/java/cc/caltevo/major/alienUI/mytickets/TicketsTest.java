/*
 * Covers the coupon screens. The first is a two-tab list that remembers its tab. The second lists
 * tickets by state over three tabs, and its tab underline changes side for right-to-left
 * languages. The third is a coupon picker that returns the chosen coupon as JSON. Coupons are
 * fetched for the guest after setup, so the tests wait on the cache and on the labels and pages.
 * The chosen tab is kept in preferences across screen instances, so the vip check resets
 * lastShowPage before it relies on the intent extra.
 */
package cc.caltevo.major.alienUI.mytickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.SelectCouponActivity;
import cc.caltevo.major.common.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends AppTestSupport {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoTabsShowCountsAndRememberTheTab() {
        loggedInGuest();
        ActivityController<MyTicketsActivity> controller = Robolectric.buildActivity(MyTicketsActivity.class).setup();
        MyTicketsActivity tickets = controller.get();
        // The coupon list is cached in preferences under coupon_list before the counts are
        // awaited.
        waitFor(() -> !PrefsUtil.getString(context, "coupon_list", "").isEmpty());
        // The tab labels carry the counts: two unused coupons and one used.
        waitFor(() -> text(tickets, R.id.id_tv_unused).equals("Unused(2)") && text(tickets, R.id.id_tv_used).equals("Used(1)"));
        ViewPager pager = (ViewPager) tickets.findViewById(R.id.id_tickets_viewpager);
        // With no stored tab, the first page (unused) is shown.
        assertEquals(0, pager.getCurrentItem());

        tickets.findViewById(R.id.id_tv_used).performClick();
        tickets.findViewById(R.id.actionbar_back_btn).performClick();
        MyTicketsActivity again = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        // A new instance still opens on page 1 after back, so the tab choice outlives the screen.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.id_tickets_viewpager)).getCurrentItem());

        // Resetting the stored page to 0 shows that the vip extra, not the stored tab, picks page
        // 1.
        PrefsUtil.putInt(context, "lastShowPage", 0);
        Intent fromVip = new Intent(context, MyTicketsActivity.class).putExtra("from", "vip");
        MyTicketsActivity vip = Robolectric.buildActivity(MyTicketsActivity.class, fromVip).setup().get();
        assertEquals(1, ((ViewPager) vip.findViewById(R.id.id_tickets_viewpager)).getCurrentItem());
    }

    @Test
    public void threeTabsListByStateWithRightToLeftTabLine() {
        loggedInGuest();
        InvalidTicketsActivity tickets = Robolectric.buildActivity(InvalidTicketsActivity.class,
                new Intent(context, InvalidTicketsActivity.class).putExtra("ticketType", 0)).setup().get();
        ViewPager pager = (ViewPager) tickets.findViewById(R.id.invalid_tickets_viewpager);
        // The wait holds until all three pages exist and the first one lists its two tickets,
        // since the lists fill after setup.
        waitFor(() -> pager.getChildCount() == 3 && ((ListView) pager.getChildAt(0)).getCount() == 2);
        int[] counts = new int[3];
        for (int i = 0; i < 3; i++) {
            counts[i] = ((ListView) pager.getChildAt(i)).getCount();
        }
        // Only the total of four across the three pages is checked.
        assertEquals(2 + 1 + 1, counts[0] + counts[1] + counts[2]);
        LinearLayout.LayoutParams ltr = (LinearLayout.LayoutParams) tickets.findViewById(R.id.id_view_tabline).getLayoutParams();
        // Left to right, the underline is placed by its left margin, and the right margin stays 0.
        assertTrue(ltr.leftMargin > 0 && ltr.rightMargin == 0);

        // The language preference ar makes the next screen lay out right to left; that screen is
        // built without the ticketType extra.
        PrefsUtil.putString(context, "language", "ar");
        InvalidTicketsActivity rtl = Robolectric.buildActivity(InvalidTicketsActivity.class).setup().get();
        // The margin change is awaited; after it the left margin must be 0.
        waitFor(() -> ((LinearLayout.LayoutParams) rtl.findViewById(R.id.id_view_tabline).getLayoutParams()).rightMargin > 0);
        assertEquals(0, ((LinearLayout.LayoutParams) rtl.findViewById(R.id.id_view_tabline).getLayoutParams()).leftMargin);
    }

    @Test
    public void pickerMarksThePassedCouponAndReturnsTheChosen() {
        String coupons = "[{\"id\":7,\"name\":\"A\",\"state\":0,\"amount\":\"5%\"},{\"id\":9,\"name\":\"B\",\"state\":0,\"amount\":\"9%\"}]";
        // selectCoupon passes the id to pre-mark as a long, 9 here, so the second row shows the
        // mark.
        Intent intent = new Intent(context, SelectCouponActivity.class).putExtra("couponListJson", coupons).putExtra("selectCoupon", 9L);
        SelectCouponActivity picker = Robolectric.buildActivity(SelectCouponActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.id_select_coupon_list_view);
        assertEquals(android.view.View.VISIBLE, list.getChildAt(1).findViewById(R.id.id_ticket_selected).getVisibility());
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.id_ticket_selected).getVisibility());

        // Clicking row 0, id 7, picks coupon A even though coupon 9 was marked.
        list.performItemClick(list.getChildAt(0), 0, 7);
        assertTrue(picker.isFinishing());
        // The result code is 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(picker).getResultCode());
        // The result extra holds the chosen coupon as JSON, checked by its name and id.
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("RESULT").contains("\"name\":\"A\""));
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("RESULT").contains("\"id\":7"));
    }
}
