/*
 * Opens the VIP purchase dialog for a guest and waits for its price labels to fill in. It then
 * buys a year with payment armed, or a month without it, and checks whether the dialog closes and
 * the session becomes VIP.
 */
package cc.caltevo.major.alienUI.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.common.util.UserSession;

import com.android.vending.billing.PlayStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuyVIPActivityTest extends AppTestSupport {

    private DialogBuyVIPActivity openDialog() {
        loggedInGuest();
        DialogBuyVIPActivity dialog = Robolectric.buildActivity(DialogBuyVIPActivity.class).setup().get();
        TextView month = (TextView) dialog.findViewById(R.id.id_buy_month_vip);
        // Prices arrive after setup, so the test waits on the month label before it reads the year
        // label.
        waitFor(() -> month.getText().toString().equals("1 Month $4.99"));
        assertEquals("Only $39.99/year", ((TextView) dialog.findViewById(R.id.id_year_vip_price)).getText().toString());
        return dialog;
    }

    @Test
    public void paidYearClosesTheDialogAsVip() {
        DialogBuyVIPActivity dialog = openDialog();
        // payNextPurchase lets the next purchase be paid; the month test leaves it out and stays
        // non-VIP.
        PlayStore.payNextPurchase();
        dialog.findViewById(R.id.id_buy_year_vip).performClick();
        waitFor(dialog::isFinishing);
        waitFor(() -> UserSession.getInstance().isVip(context));
    }

    @Test
    public void unpaidMonthStaysNonVip() {
        DialogBuyVIPActivity dialog = openDialog();
        SensorsDataAPI.sharedInstance().events.clear();
        dialog.findViewById(R.id.id_buy_month_vip).performClick();
        // The unpaid outcome shows up as a ConfirmPayment event with status 0, so the wait is on
        // that event.
        waitFor(() -> SensorsDataAPI.sharedInstance().events.stream().anyMatch(e -> e.startsWith("ConfirmPayment") && e.contains("\"status\":0")));
        assertFalse(UserSession.getInstance().isVip(context));
        // A payment that is not made leaves the dialog open.
        assertFalse(dialog.isFinishing());
    }
}
