/*
 * Robolectric tests for rules kept in preferences: whether a session counts as logged in, which
 * language is reported, when the praise prompt may show, and whether stored strings read back. The
 * tests write keys through PrefsUtil on the application context and then check what UserSession,
 * PrefsUtil and DbUtils derive from them. The order of puts within each test sets up each case.
 */
package cc.caltevo.major.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.caltevo.major.db.DbUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsRulesTest {
    /**
     * The Robolectric application context. The first assertion below expects a zero user id, so
     * preferences start empty at the beginning of the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionNeedsUserIdAndToken() {
        UserSession session = UserSession.getInstance();
        assertEquals(0L, (long) session.getUserId(context));
        assertFalse(session.isLoggedIn(context));
        // A user id with no login token still reads as logged out. Storing the token on the next
        // step is what flips isLoggedIn to true.
        PrefsUtil.putLong(context, "user_id", 7);
        assertFalse(session.isLoggedIn(context));
        PrefsUtil.putString(context, AppConstants.loginTokenKey, "t");
        assertTrue(session.isLoggedIn(context));
        // After logout the session reads as logged out again. The server host falls back to
        // ServicePath.serverUrl.
        LoginUtil.logout(context);
        assertFalse(session.isLoggedIn(context));
        assertEquals(ServicePath.serverUrl, session.getServerHost(context));
    }

    @Test
    public void languageFollowsTheSystemUnlessSet() {
        // With no "language" key stored, the reported language is the default locale's language
        // code, here "fr".
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", PrefsUtil.getLanguage(context));
        // An empty stored language is treated like an absent one and still falls back to the
        // locale.
        PrefsUtil.putString(context, "language", "");
        assertEquals("fr", PrefsUtil.getLanguage(context));
        PrefsUtil.putString(context, "language", "ja");
        assertEquals("ja", PrefsUtil.getLanguage(context));
    }

    @Test
    public void timedRules() {
        long now = System.currentTimeMillis();
        // A timestamp of 0 counts as expired, while one from a second ago does not.
        assertTrue(PrefsUtil.isExpired(0));
        assertFalse(PrefsUtil.isExpired(now - 1000));
        assertTrue(PrefsUtil.shouldShowPraise(context));
        // A praise recorded just now at level 2 hides the prompt. Moving that time back 31 days
        // brings the prompt back.
        PrefsUtil.putLong(context, AppConstants.PraiseUsageKeys.lastPraiseTimeKey, now);
        PrefsUtil.putInt(context, AppConstants.PraiseUsageKeys.lastPraiseLevelKey, 2);
        assertFalse(PrefsUtil.shouldShowPraise(context));
        PrefsUtil.putLong(context, AppConstants.PraiseUsageKeys.lastPraiseTimeKey, now - 31 * AppConstants.oneDayMillis);
        assertTrue(PrefsUtil.shouldShowPraise(context));
        // At level 5 the prompt stays hidden even though the last praise was 31 days ago.
        PrefsUtil.putInt(context, AppConstants.PraiseUsageKeys.lastPraiseLevelKey, 5);
        assertFalse(PrefsUtil.shouldShowPraise(context));
    }

    @Test
    public void storedValuesDecodeBack() {
        // Null decodes to null, and encode followed by decode with the same flag returns the
        // input.
        assertNull(PrefsUtil.decode(null, false));
        assertEquals("key", PrefsUtil.decode(PrefsUtil.encode("key", false), false));
        DbUtils db = new DbUtils(context, context.getCacheDir() + "/strings.db");
        // Saving the same key twice keeps only the later value, so the empty string is replaced by
        // "value".
        db.saveString("key", "");
        db.saveString("key", "value");
        assertEquals("value", db.getString("key"));
    }
}
