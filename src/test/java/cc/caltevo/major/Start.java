/*
 * Runs the app's main screen against the server from AppTestSupport and prints what it shows. The
 * output covers the server URL and every visible text once the lines have loaded and finished
 * their latency tests. It also covers the VPN state after connecting and disconnecting, and the
 * speed test result.
 */
package cc.caltevo.major;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the host's part (stub server, server setting), then the app and its main
 * screen under Robolectric; prints what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestSupport {

    @Test
    public void start() {
        System.out.println("stub server at " + server.url());
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        TextView account = (TextView) main.findViewById(R.id.id_main_account);
        waitFor(() -> account.getText().toString().equals(UserSession.getInstance().getAccount(context)));
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.id_main_lines);
        // The list counts as settled when it has more than one row, every adapter item is laid
        // out, and no row still shows its ping spinner.
        waitFor(() -> lines.getChildCount() > 1 && lines.getChildCount() == lines.getAdapter().getItemCount() && !pinging(lines));
        print(main.getWindow().getDecorView());
        TextView state = (TextView) main.findViewById(R.id.id_main_vpn_state);
        // Each click of the connect button toggles the state, so the first click must reach
        // "Connected" and the second "Disconnected".
        for (String expected : new String[]{"Connected", "Disconnected"}) {
            main.findViewById(R.id.id_main_connect).performClick();
            waitFor(() -> state.getText().toString().equals(expected));
            System.out.println("VPN: " + expected);
        }
        TextView speed = (TextView) main.findViewById(R.id.id_main_speed_result);
        main.findViewById(R.id.id_main_speed_test).performClick();
        waitFor(() -> speed.getText().toString().contains("KB/s"));
        System.out.println("Speed test:\n" + speed.getText());
    }

    /** Whether a line row still shows its latency test running. */
    static boolean pinging(RecyclerView lines) {
        // A row counts only if its line-content view is visible and its ping progress view is
        // visible too.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i).findViewById(R.id.id_item_rl_line_content);
            if (row.getVisibility() == View.VISIBLE && row.findViewById(R.id.id_progress_ping).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the view tree depth first and prints each shown, non-empty TextView, including
     * subclasses such as Button, with its class's simple name.
     */
    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
