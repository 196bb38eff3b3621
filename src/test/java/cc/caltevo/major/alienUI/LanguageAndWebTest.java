/*
 * Checks the language screen and the web screen. The language screen enables saving only for a new
 * choice, stores it, and restarts the main screen in that locale. The web screen loads its URL and
 * takes its action bar title from the HTML passed to the page bridge.
 */
package cc.caltevo.major.alienUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.http.HttpRequester;
import cc.caltevo.major.common.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndWebTest extends AppTestSupport {

    @Test
    public void choosingALanguageSavesAppliesAndRestartsTheMainScreen() {
        PrefsUtil.putString(context, "language", "en");
        MoreLanguageActivity screen = Robolectric.buildActivity(MoreLanguageActivity.class).setup().get();
        TextView save = (TextView) screen.findViewById(R.id.actionbar_right_btn);
        ListView list = (ListView) screen.findViewById(R.id.language_list);
        // Starting from "en", the save button is clickable only while the selection differs from
        // the saved language: row 1 enables it, and row 0 disables it again.
        assertFalse(save.isClickable());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(save.isClickable());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(save.isClickable());

        list.performItemClick(list.getChildAt(1), 1, 1);
        save.performClick();
        assertEquals("ja", PrefsUtil.getString(context, "language", ""));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlienMainActivity.class.getName(), restart.getComponent().getClassName());
        // Compared with equals, so CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        // Building the main screen from the restart intent applies the saved language to its
        // configuration.
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class, restart).setup().get();
        assertEquals("ja", main.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void webPageLoadsWithItsTitle() throws Exception {
        String url = server.url() + "pages/terms.html";
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AlienWebActivity.start(caller, "", url);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        AlienWebActivity web = Robolectric.buildActivity(AlienWebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_activity_wb);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // The page's own HTML, as the WebView hands it to the page bridge once loaded.
        Object bridge = shadowOf(view).getJavascriptInterface("HtmlViewer");
        String html = new HttpRequester().getForMsg(url).getStrA();
        // getJavascriptInterface returns a plain Object, so showHTML is looked up and called by
        // reflection, with the page's HTML fetched over HTTP.
        bridge.getClass().getDeclaredMethod("showHTML", String.class).invoke(bridge, html);
        TextView title = (TextView) web.findViewById(R.id.actionbar_title);
        // The title comes from the HTML, since the title passed to start was empty.
        waitFor(() -> title.getText().toString().equals("Terms of service"));
    }
}
