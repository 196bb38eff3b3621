package cc.caltevo.major.alienUI.main;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.common.util.PrefsUtil;

import com.evtatix.inesdk.INEControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlienMainActivityTest extends AppTestSupport {

    private View row(RecyclerView lines, String name) {
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            if (row.findViewById(R.id.id_item_rl_line_content).isShown()
                    && name.equals(((TextView) row.findViewById(R.id.id_tv_line_name)).getText().toString())) {
                return row.findViewById(R.id.id_item_rl_line_content);
            }
        }
        return null;
    }

    private void toggle(AlienMainActivity main, String expected) {
        TextView state = (TextView) main.findViewById(R.id.id_main_vpn_state);
        main.findViewById(R.id.id_main_connect).performClick();
        waitFor(() -> state.getText().toString().equals(expected));
    }

    @Test
    public void connectsTheChosenOrFastestLineAndDisconnects() {
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.id_main_lines);
        waitFor(() -> row(lines, "Japan 1") != null);
        INEControler vpn = AlienApplication.getInstance().getIneControler();

        // No line chosen: the fastest reachable line for a non-VIP user.
        toggle(main, main.getString(R.string.main_vpn_connected));
        assertEquals(4431, vpn.getConnectParam().getPort());
        toggle(main, main.getString(R.string.main_vpn_disconnected));
        assertEquals(0, vpn.getINEState());

        row(lines, "Japan 1").performClick();
        assertEquals(4433, PrefsUtil.getCurrentLine(context).getPort());
        toggle(main, main.getString(R.string.main_vpn_connected));
        assertEquals(4433, vpn.getConnectParam().getPort());
        toggle(main, main.getString(R.string.main_vpn_disconnected));
    }
}
