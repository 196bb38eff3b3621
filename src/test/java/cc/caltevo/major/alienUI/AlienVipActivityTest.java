/*
 * Robolectric tests of the VIP purchase page against the server from AppTestSupport. They cover
 * loading and caching the goods, an unpaid and a paid purchase through PlayStore, the rating
 * prompt after payment, the restore hint, and the redirect on an expired token. Each test starts
 * from a logged-in guest and a page whose first goods list shows two cards.
 */
package cc.caltevo.major.alienUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.ServiceData;

import com.android.vending.billing.PlayStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlienVipActivityTest extends AppTestSupport {

    private AlienVipActivity openVipPage() {
        loggedInGuest();
        AlienVipActivity vip = Robolectric.buildActivity(AlienVipActivity.class).setup().get();
        RecyclerView subs = (RecyclerView) vip.findViewById(R.id.id_recycler_goods_list);
        // Waits until both subscriptions are in the adapter and also laid out as children, because
        // card reads children, not adapter items.
        waitFor(() -> subs.getAdapter().getItemCount() == 2 && subs.getChildCount() == 2);
        return vip;
    }

    private static View card(AlienVipActivity vip, int recycler, int index) {
        // getChildAt counts laid-out rows, so index is a position among the visible cards.
        return ((RecyclerView) vip.findViewById(recycler)).getChildAt(index);
    }

    /**
     * Sends a fresh OrderCancel request for the order as the current user. Its status and message
     * show which state the order reached, such as "order is cancelled" or "order is paid".
     */
    private ServiceData cancelAgain(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(context));
        params.put("token", UserSession.getInstance().getToken(context));
        params.put("orderId", orderId);
        return new ServiceClient().request(context, ServicePath.UrlTypeEnum.OrderCancel, params);
    }

    @Test
    public void goodsLoadWithStorePricesAndAreCached() {
        AlienVipActivity vip = openVipPage();
        assertEquals(1, ((RecyclerView) vip.findViewById(R.id.id_recycler_goods_list_2)).getAdapter().getItemCount());
        View month = card(vip, R.id.id_recycler_goods_list, 0);
        assertEquals("1 Month", ((TextView) month.findViewById(R.id.id_tv_goods_name)).getText().toString());
        assertEquals("USD", ((TextView) month.findViewById(R.id.id_price_currency_code)).getText().toString());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.id_rl_non_vip).getVisibility());
        // The goods are stored under local_vip_goods, which the second page below relies on once
        // the server is stopped.
        assertTrue(PrefsUtil.getString(context, "local_vip_goods", "").contains("metroapp.subscription.month"));

        // Within a day the page shows the cached goods even with the server gone.
        server.stop();
        AlienVipActivity again = Robolectric.buildActivity(AlienVipActivity.class).setup().get();
        RecyclerView subs = (RecyclerView) again.findViewById(R.id.id_recycler_goods_list);
        waitFor(() -> subs.getAdapter().getItemCount() == 2);
    }

    @Test
    public void unpaidPurchaseCancelsTheOrder() {
        AlienVipActivity vip = openVipPage();
        // There is no payNextPurchase here, so the purchase stays unpaid and order 501 ends
        // cancelled; the wait polls until the status is -20.
        card(vip, R.id.id_recycler_goods_list_2, 0).performClick();
        waitFor(() -> cancelAgain(501).getStatus() == -20);
        assertEquals("order is cancelled", cancelAgain(501).getMsg());
        assertFalse(UserSession.getInstance().isVip(context));
    }

    @Test
    public void paidPurchaseIsVerifiedThenRated() {
        AlienVipActivity vip = openVipPage();
        // Makes the store pay the next purchase, so this click completes and the order is verified
        // as paid.
        PlayStore.payNextPurchase();
        card(vip, R.id.id_recycler_goods_list, 0).performClick();
        waitFor(() -> UserSession.getInstance().isVip(context));
        waitFor(() -> vip.findViewById(R.id.id_rl_current_vip).getVisibility() == View.VISIBLE);
        assertEquals("29", ((TextView) vip.findViewById(R.id.id_time_a)).getText().toString());
        assertEquals("order is paid", cancelAgain(501).getMsg());

        waitFor(() -> vip.getSupportFragmentManager().findFragmentByTag("praiseFrag") != null
                && vip.getSupportFragmentManager().findFragmentByTag("praiseFrag").getView() != null);
        View praise = vip.getSupportFragmentManager().findFragmentByTag("praiseFrag").getView();
        ((RatingBar) praise.findViewById(R.id.id_praise_rating)).setRating(2);
        // A rating of 2 sends the user on to the feedback fragment and is saved as
        // last_praise_level.
        praise.findViewById(R.id.id_praise_submit).performClick();
        waitFor(() -> vip.getSupportFragmentManager().findFragmentByTag("feedbackFrag") != null);
        assertEquals(2, PrefsUtil.getInt(context, "last_praise_level", 0));

        // The same subscription again: the store says it is owned.
        card(vip, R.id.id_recycler_goods_list, 0).performClick();
        // Checked right after the click with no wait, so the owned-subscription toast must appear
        // synchronously.
        assertEquals(context.getString(R.string.vip_has_sub), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreHintAndExpiredToken() {
        AlienVipActivity vip = openVipPage();
        // With a bound mail address set, the restore link opens a dialog.
        PrefsUtil.putString(context, "key_sql_bind_mail", "me@mail.example");
        vip.findViewById(R.id.id_tv_restore).performClick();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

        PrefsUtil.putString(context, cc.caltevo.major.common.util.AppConstants.loginTokenKey, "stale");
        card(vip, R.id.id_recycler_goods_list_2, 0).performClick();
        // peekNextStartedActivity leaves the intent queued, so each poll sees the same intent
        // until ReLoginActivity has been started.
        waitFor(() -> {
            android.content.Intent next = org.robolectric.Shadows.shadowOf(vip).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("ReLoginActivity");
        });
    }
}
