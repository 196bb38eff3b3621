/*
 * Exercises the account screens against the test server: e-mail login, registering or binding a
 * guest, password reset by a mailed code, password change, e-mail change and logout. Accounts are
 * created through ServiceClient's Register request, not the UI. The screens are then filled field
 * by field and submitted. Results are read from the shared UserSession and preferences, from
 * toasts and dialogs, and from the intents and result codes Robolectric records. Server replies
 * arrive later, so most outcomes are awaited. The old-password check is asserted at once, with no
 * wait.
 */
package cc.caltevo.major.alienUI.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestSupport {
    /**
     * The single UserSession the screens write to; reading it shows what a screen stored.
     */
    private final UserSession session = UserSession.getInstance();

    private void register(String email, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("openId", email);
        params.put("password", password);
        // Status 1 is what the server returns when the account is created.
        assertEquals(1, new ServiceClient().request(context, ServicePath.UrlTypeEnum.Register, params).getStatus());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills both fields and submits without waiting, so callers await isFinishing or a toast.
     */
    private AlienLogInActivity logIn(String email, String password) {
        AlienLogInActivity login = Robolectric.buildActivity(AlienLogInActivity.class).setup().get();
        type(login, R.id.id_et_login_email, email);
        type(login, R.id.id_et_login_pwd, password);
        login.findViewById(R.id.id_btn_login_submit).performClick();
        return login;
    }

    private Intent nextStarted() {
        // Uses the application's shadow rather than an activity's; each call removes the intent it
        // returns.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void emailLogin() {
        register("ann@mail.example", "secret1");
        AlienLogInActivity wrong = logIn("ann@mail.example", "nope123");
        // A wrong password ends in a toast and keeps the screen open.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        AlienLogInActivity login = logIn("ann@mail.example", "secret1");
        waitFor(login::isFinishing);
        // A good login closes the screen with RESULT_OK and stores the e-mail in the session.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(session.isLoggedIn(context));
        assertEquals("ann@mail.example", session.getEmail(context));
    }

    @Test
    public void registerBindsTheGuestOrRegistersAndLogsIn() {
        // This e-mail is registered before the guest exists, so the register screen meets an
        // account that is already there.
        register("taken@mail.example", "secret1");
        loggedInGuest();
        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(taken, R.id.id_et_login_email, "taken@mail.example");
        type(taken, R.id.id_et_login_pwd, "secret2");
        taken.findViewById(R.id.id_btn_login_submit).performClick();
        // An e-mail that is already taken brings up a dialog whose title names that e-mail, and
        // the screen does not finish.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.register_registered, "taken@mail.example"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dlg_title)).getText().toString());

        RegisterActivity bind = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(bind, R.id.id_et_login_email, "bob@mail.example");
        type(bind, R.id.id_et_login_pwd, "secret2");
        bind.findViewById(R.id.id_btn_login_submit).performClick();
        waitFor(bind::isFinishing);
        // A free e-mail is bound to the current guest: the session takes it and it is also stored
        // under key_sql_bind_mail.
        assertEquals("bob@mail.example", session.getEmail(context));
        assertEquals("bob@mail.example", PrefsUtil.getString(context, "key_sql_bind_mail", ""));

        // Now an e-mail user: a second e-mail is registered, then logged in.
        RegisterActivity second = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(second, R.id.id_et_login_email, "cat@mail.example");
        type(second, R.id.id_et_login_pwd, "secret3");
        second.findViewById(R.id.id_btn_login_submit).performClick();
        waitFor(second::isFinishing);
        // The second register finishes with RESULT_OK, and the session switches to the new e-mail,
        // logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("cat@mail.example", session.getEmail(context));
        assertTrue(session.isLoggedIn(context));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        register("dan@mail.example", "secret1");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is captured because the verify code appears in a printed line; the finally
        // block restores it even if the wait fails.
        System.setOut(new PrintStream(log, true));
        InputVerifyCodeActivity forgot = Robolectric.buildActivity(InputVerifyCodeActivity.class).setup().get();
        try {
            type(forgot, R.id.id_tv_mail_forget, "dan@mail.example");
            forgot.findViewById(R.id.id_btn_submit_code).performClick();
            waitFor(() -> log.toString().contains("verify code for dan@mail.example"));
        } finally {
            System.setOut(out);
        }
        // The code is read from the captured line as four digits.
        Matcher code = Pattern.compile("verify code for dan@mail.example is (\\d{4})").matcher(log.toString());
        assertTrue(code.find());
        TextView resend = (TextView) forgot.findViewById(R.id.id_btn_retrieve_verify_code);
        // The resend button counts down from 60; 59 is also accepted in case a tick passes before
        // the check.
        waitFor(() -> resend.getText().toString().contains("60") || resend.getText().toString().contains("59"));

        // The wrong code is made to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        type(forgot, R.id.id_et_verify_code, code.group(1).equals("0000") ? "1111" : "0000");
        type(forgot, R.id.id_et_new_pwd_a, "newpass1");
        type(forgot, R.id.id_et_new_pwd_b, "newpass1");
        forgot.findViewById(R.id.id_btn_submit_code).performClick();
        // The wrong code is refused with a toast, and the screen stays open for another try.
        waitFor(() -> "wrong verify code".equals(ShadowToast.getTextOfLatestToast()));

        // Only the code is retyped; the new passwords are still filled in from before.
        type(forgot, R.id.id_et_verify_code, code.group(1));
        forgot.findViewById(R.id.id_btn_submit_code).performClick();
        waitFor(() -> context.getString(R.string.user_set_new_pwd_set_success).equals(ShadowToast.getTextOfLatestToast()));
        // Success starts the login screen, and the new password then logs in.
        assertEquals(AlienLogInActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(logIn("dan@mail.example", "newpass1")::isFinishing);
    }

    @Test
    public void passwordChangeChecksLocallyThenOnTheServer() {
        register("eve@mail.example", "secret1");
        waitFor(logIn("eve@mail.example", "secret1")::isFinishing);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.change_old_pass_edt, "secret9");
        type(change, R.id.change_new_pass_edt, "newpass1");
        type(change, R.id.change_new_pass2_edt, "newpass1");
        change.findViewById(R.id.id_rl_change_pwd).performClick();
        // A wrong old password is refused with no wait; the toast is already there right after the
        // click.
        assertEquals(context.getString(R.string.account_change_mail_pass_error), ShadowToast.getTextOfLatestToast());

        type(change, R.id.change_old_pass_edt, "secret1");
        change.findViewById(R.id.id_rl_change_pwd).performClick();
        waitFor(change::isFinishing);
        // The session keeps the new password once the change succeeds.
        assertEquals("newpass1", session.getPassword(context));

        // With a stale login token, the change ends at ReLoginActivity instead.
        PrefsUtil.putString(context, AppConstants.loginTokenKey, "stale");
        ChangePasswordActivity expired = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(expired, R.id.change_old_pass_edt, "newpass1");
        type(expired, R.id.change_new_pass_edt, "newpass2");
        type(expired, R.id.change_new_pass2_edt, "newpass2");
        expired.findViewById(R.id.id_rl_change_pwd).performClick();
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent in the queue, so polling it again and
            // again does not lose it.
            Intent next = shadowOf(expired).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ReLoginActivity.class.getName());
        });
    }

    @Test
    public void emailPageShowsAndChangesTheEmail() {
        register("fay@mail.example", "secret1");
        waitFor(logIn("fay@mail.example", "secret1")::isFinishing);
        EmailAty page = Robolectric.buildActivity(EmailAty.class).setup().get();
        assertEquals("fay@mail.example", ((TextView) page.findViewById(R.id.account_user_mail)).getText().toString());
        page.findViewById(R.id.account_mail_rl).performClick();
        // Tapping the e-mail row opens ChangeMailActivity.
        assertEquals(ChangeMailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        ChangeMailActivity change = Robolectric.buildActivity(ChangeMailActivity.class).setup().get();
        type(change, R.id.id_et_new_mail, "fay2@mail.example");
        type(change, R.id.id_et_mail_pwd, "secret1");
        // The change needs the new e-mail and the current password.
        change.findViewById(R.id.id_btn_change_mail).performClick();
        waitFor(change::isFinishing);
        EmailAty again = Robolectric.buildActivity(EmailAty.class).setup().get();
        // A fresh page shows the new e-mail, so the change was stored, and login then works with
        // it.
        assertEquals("fay2@mail.example", ((TextView) again.findViewById(R.id.account_user_mail)).getText().toString());
        waitFor(logIn("fay2@mail.example", "secret1")::isFinishing);
    }

    @Test
    public void logoutClearsTheSessionAndDisconnects() {
        AlienMainActivity main = loggedInGuest();
        TextView state = (TextView) main.findViewById(R.id.id_main_vpn_state);
        // The guest connects first, so logout has a VPN to stop.
        main.findViewById(R.id.id_main_connect).performClick();
        waitFor(() -> state.getText().toString().equals(main.getString(R.string.main_vpn_connected)));
        main.findViewById(R.id.id_main_logout).performClick();
        assertFalse(session.isLoggedIn(context));
        // The session and the controller are cleared as soon as logout is clicked; only the label
        // update is awaited.
        assertEquals(0, AlienApplication.getInstance().getIneControler().getINEState());
        waitFor(() -> state.getText().toString().equals(main.getString(R.string.main_vpn_disconnected)));
        // The account label falls back to the not-logged-in text.
        assertEquals(main.getString(R.string.main_not_logged_in), ((TextView) main.findViewById(R.id.id_main_account)).getText().toString());
    }
}
