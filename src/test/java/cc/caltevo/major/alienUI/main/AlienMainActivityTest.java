/*
 * Drives the main screen under Robolectric: it lists lines, connects and disconnects through the
 * connect button, and checks which line's port the VPN controller was given. Rows are found by
 * name among the RecyclerView's laid-out children. Each state change is awaited on the state label
 * rather than assumed. All tests share the application's single INEControler and the current line
 * stored in preferences, so each reads them only after the awaited change. A non-VIP user who taps
 * or connects a VIP line is sent to the buy dialog instead.
 */
package cc.caltevo.major.alienUI.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.line.LineManager;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;

import com.evtatix.inesdk.INEControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlienMainActivityTest extends AppTestSupport {

    /** The shown line or group row of that name. */
    private View row(RecyclerView lines, String name) {
        // Only children the RecyclerView has laid out are searched, so a row out of view reads as
        // missing and callers wait for it to appear.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            // Each pair is a container id, then a name id: first an ordinary line row, then a
            // group title row. Both are looked up on every child, so every row is expected to
            // carry both layouts.
            for (int[] ids : new int[][]{{R.id.id_item_rl_line_content, R.id.id_tv_line_name}, {R.id.id_item_rl_line_title, R.id.id_tv_group_name}}) {
                // A hidden container is skipped even if its name matches, so the unused half of a
                // row can't give a false hit.
                if (row.findViewById(ids[0]).isShown() && name.equals(((TextView) row.findViewById(ids[1])).getText().toString())) {
                    // The container is returned, not the text view, because the tests call
                    // performClick on it.
                    return row.findViewById(ids[0]);
                }
            }
        }
        return null;
    }

    private String nextScreen(AlienMainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // screen started after the previous call.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * One button serves both ways, and the label text is the only sign the test waits on.
     */
    private void toggle(AlienMainActivity main, String expected) {
        TextView state = (TextView) main.findViewById(R.id.id_main_vpn_state);
        main.findViewById(R.id.id_main_connect).performClick();
        waitFor(() -> state.getText().toString().equals(expected));
    }

    @Test
    public void connectsTheChosenOrFastestLineAndDisconnects() {
        // setup() runs the activity through create, start and resume, here with no guest login
        // first.
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.id_main_lines);
        waitFor(() -> row(lines, "Japan 1") != null);
        INEControler vpn = AlienApplication.getInstance().getIneControler();

        // No line chosen: the fastest reachable line for a non-VIP user.
        toggle(main, main.getString(R.string.main_vpn_connected));
        assertEquals(4431, vpn.getConnectParam().getPort());
        toggle(main, main.getString(R.string.main_vpn_disconnected));
        // After the awaited disconnect the controller reports state 0.
        assertEquals(0, vpn.getINEState());

        row(lines, "Japan 1").performClick();
        // Tapping a row stores it as the current line at once, before any connect.
        assertEquals(4433, PrefsUtil.getCurrentLine(context).getPort());
        toggle(main, main.getString(R.string.main_vpn_connected));
        // Once a line is stored, connecting uses it instead of the automatic pick: port 4433
        // rather than 4431.
        assertEquals(4433, vpn.getConnectParam().getPort());
        toggle(main, main.getString(R.string.main_vpn_disconnected));
    }

    @Test
    public void vipLinesOpenTheBuyDialogForUsersWhoAreNotVip() {
        AlienMainActivity main = loggedInGuest();
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.id_main_lines);
        waitFor(() -> row(lines, "US VIP") != null);
        row(lines, "US VIP").performClick();
        assertEquals(DialogBuyVIPActivity.class.getName(), nextScreen(main));
        // A refused tap stores nothing, so the current line still has no host.
        assertNull(PrefsUtil.getCurrentLine(context).getHost());

        // A VIP line made current while VIP, after VIP ended.
        PrefsUtil.saveCurrentLine(context, LineManager.getInstance().getLines2(LineManager.fragmentBTag).stream()
                .filter(line -> line.getPort() == 4432).findFirst().get());
        // The VIP check also runs on connect, not only on tap, so a stored VIP line is refused
        // here as well.
        main.findViewById(R.id.id_main_connect).performClick();
        assertEquals(DialogBuyVIPActivity.class.getName(), nextScreen(main));
        // The controller was never started, so its state is still 0.
        assertEquals(0, AlienApplication.getInstance().getIneControler().getINEState());
    }

    @Test
    public void connectFollowsTheFastestServerChoice() {
        AlienMainActivity main = loggedInGuest();
        // markVip makes this guest count as VIP locally, so VIP rows can be chosen.
        PrefsUtil.markVip(context);
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.id_main_lines);
        waitFor(() -> row(lines, "Japan 1") != null);
        row(lines, "Japan 1").performClick();
        // The fastest group leaves out this device's country (us): Japan VIP, not the line tapped before.
        row(lines, AppConstants.fastestServerName).performClick();
        TextView state = (TextView) main.findViewById(R.id.id_main_vpn_state);
        // Choosing the fastest group connects by itself; no connect click comes before this wait.
        waitFor(() -> state.getText().toString().equals(main.getString(R.string.main_vpn_connected)));
        toggle(main, main.getString(R.string.main_vpn_disconnected));
        // Reconnecting by hand goes to the fastest pick again, port 4434, not to Japan 1 tapped
        // earlier.
        toggle(main, main.getString(R.string.main_vpn_connected));
        assertEquals(4434, AlienApplication.getInstance().getIneControler().getConnectParam().getPort());
    }

    @Test
    public void aStartWithAStoredSessionRefreshesTheVipState() {
        loggedInGuest();
        PrefsUtil.markVip(context);
        // A fresh main screen is built after the session is stored and VIP is marked, so its
        // start-up is what is tested.
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        TextView vip = (TextView) main.findViewById(R.id.id_main_vip);
        // The label settles on not VIP, so the start replaces the local VIP mark with the state
        // the stored session yields.
        waitFor(() -> vip.getText().toString().equals(main.getString(R.string.main_not_vip)));
    }
}
