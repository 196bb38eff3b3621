/*
 * Robolectric tests of how the application tracks its activities, and of the activities' shared
 * permission and expired-login handling, run against the server that AppTestSupport starts. The
 * expired-login tests open ReLoginActivity, take the dialog it shows and click one of its buttons.
 * They then read the session, the toasts and the next started activity.
 */
package cc.caltevo.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import cc.caltevo.major.alienUI.AlienVipActivity;
import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.alienUI.user.AlienLogInActivity;
import cc.caltevo.major.alienUI.user.ReLoginActivity;
import cc.caltevo.major.callback.PermissionListener;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlienBaseActivityTest extends AppTestSupport {

    @Test
    public void activityListFollowsTheActivities() {
        AlienApplication app = (AlienApplication) context;
        ActivityController<AlienMainActivity> first = Robolectric.buildActivity(AlienMainActivity.class).setup();
        assertTrue(app.hasMainActivity());
        // Waits for the guest login to finish before the first main screen is torn down.
        waitFor(() -> UserSession.getInstance().isLoggedIn(context));
        first.pause().stop().destroy();
        assertFalse(app.hasMainActivity());

        // Back to the foreground after every activity stopped: one broadcast.
        shadowOf(app).clearBroadcastIntents();
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        // Filters by action so that other broadcasts sent while the screen starts don't count;
        // exactly one must carry backFrontAction.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> AppConstants.backFrontAction.equals(i.getAction())).count());
        AlienVipActivity vip = Robolectric.buildActivity(AlienVipActivity.class).setup().get();
        app.finishVipActivities();
        assertTrue(vip.isFinishing());
        assertFalse(main.isFinishing());

        // With a fixed language, a configuration change leaves the main screen running; with
        // "auto", the same change finishes it.
        PrefsUtil.putString(context, "language", "en");
        app.onConfigurationChanged(new Configuration());
        assertFalse(main.isFinishing());
        PrefsUtil.putString(context, "language", "auto");
        app.onConfigurationChanged(new Configuration());
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionsGrantedAtOnceOrAfterTheResult() {
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            public void onGranted() { results.add("granted"); }
            public void onDenied(List<String> denied) { results.add("denied " + denied); }
        };
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        shadowOf(main).grantPermissions(both);
        // Both permissions are already granted, so onGranted has fired by the time the call
        // returns.
        main.requestAllPermissions(both, listener);
        assertEquals(List.of("granted"), results);

        shadowOf(main).denyPermissions(Manifest.permission.CAMERA);
        main.requestAllPermissions(both, listener);
        // Only the denied CAMERA permission is asked for; READ_PHONE_STATE stays granted.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Two results for request code 100: the denial reports onDenied with the denied list, and
        // the later grant reports onGranted, so the list ends with three entries.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted", "denied [" + Manifest.permission.CAMERA + "]", "granted"), results);
    }

    /**
     * Starting ReLoginActivity shows its dialog, and the newest dialog Robolectric recorded is
     * taken as that one.
     */
    private Dialog expiredLoginDialog() {
        Robolectric.buildActivity(ReLoginActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void expiredLoginConfirmLogsInAgainOrLogsOut() {
        loggedInGuest();
        String token = UserSession.getInstance().getToken(context);
        // With a valid token, confirm logs in again: the test waits for a new token and for the
        // success toast.
        expiredLoginDialog().findViewById(R.id.id_dlg_confirm).performClick();
        waitFor(() -> !token.equals(UserSession.getInstance().getToken(context)));
        waitFor(() -> context.getString(R.string.user_login_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserSession.getInstance().isLoggedIn(context));

        // With a token of "stale", confirm ends in logout, closes the dialog and opens
        // AlienLogInActivity.
        PrefsUtil.putString(context, AppConstants.loginTokenKey, "stale");
        Dialog dialog = expiredLoginDialog();
        dialog.findViewById(R.id.id_dlg_confirm).performClick();
        waitFor(() -> !UserSession.getInstance().isLoggedIn(context));
        waitFor(() -> !dialog.isShowing());
        Intent next = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(AlienLogInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void expiredLoginCancelLogsOutToTheMainScreen() {
        loggedInGuest();
        Dialog dialog = expiredLoginDialog();
        dialog.findViewById(R.id.id_dlg_cancel).performClick();
        // Cancel logs out and closes the dialog synchronously, since both are asserted without
        // waitFor.
        assertFalse(UserSession.getInstance().isLoggedIn(context));
        assertFalse(dialog.isShowing());
        Intent next = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(AlienMainActivity.class.getName(), next.getComponent().getClassName());
        // Masking with CLEAR_TOP lets the intent carry other flags as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
