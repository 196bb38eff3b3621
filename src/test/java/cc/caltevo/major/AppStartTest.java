/*
 * Checks the first start under Robolectric: the application is an AlienApplication, and the main
 * screen logs the guest in and shows the account, account type 1 and the not-VIP text.
 */
package cc.caltevo.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void firstStartLogsTheGuestIn() {
        assertTrue(context instanceof AlienApplication);
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        TextView account = (TextView) main.findViewById(R.id.id_main_account);
        // Both conditions sit in one wait, so the test goes on only once the session and the
        // account label agree.
        waitFor(() -> UserSession.getInstance().isLoggedIn(context) && account.getText().toString().endsWith("@accounts.example"));
        assertEquals(1, UserSession.getInstance().getAccountType(context));
        assertEquals(context.getString(R.string.main_not_vip), ((TextView) main.findViewById(R.id.id_main_vip)).getText().toString());
    }
}
