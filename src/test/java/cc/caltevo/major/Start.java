package cc.caltevo.major;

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
        print(main.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
