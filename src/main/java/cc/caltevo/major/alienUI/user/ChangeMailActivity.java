/*
 * Lets a logged-in user change the account email. onClick checks the new address and compares the
 * typed password with the one saved in UserSession before any network work is done. A ThreadUtil
 * task then posts the change with the session userId and token, and sends the resulting status to
 * handler, which runs on the main thread. On status 1 the handler saves the new address and
 * finishes the screen; on -5 it opens ReLoginActivity; any other status shows a toast. newMail is
 * written by onClick and read by the handler, so it carries the submitted address across the two
 * threads.
 */
package cc.caltevo.major.alienUI.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.ServiceData;

import java.util.Map;

/**
 * 修改账号邮箱：先在本地核对当前密码，再提交服务器；-5 为登录失效
 */
public class ChangeMailActivity extends AlienBaseActivity implements View.OnClickListener {
    private EditText mailView;
    private EditText passwordView;
    /**
     * Set in onClick before the background task starts and read by the handler on success; a
     * second tap before the reply replaces it, so the latest typed address is the one saved.
     */
    private String newMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.change_mail);
        mailView = (EditText) findViewById(R.id.id_et_new_mail);
        passwordView = (EditText) findViewById(R.id.id_et_mail_pwd);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_btn_change_mail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and any id other than the back button is treated as
        // the submit button.
        if (v.getId() == R.id.actionbar_back_btn) {
            finish();
            return;
        }
        // Only the address is trimmed; the password is compared exactly as typed, so a trailing
        // space fails the local check.
        newMail = mailView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        if (!PrefsUtil.isEmail(newMail)) {
            ToastUtil.show(getApplicationContext(), R.string.user_regist_input_valid_email);
            return;
        }
        // Checking locally first means a wrong password never causes a server request.
        if (!password.equals(UserSession.getInstance().getPassword(getApplicationContext()))) {
            ToastUtil.show(getApplicationContext(), R.string.account_change_mail_pass_error);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = ServiceClient.sessionParams(getApplicationContext());
                params.put("password", password);
                params.put("newAccount", newMail);
                params.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                ServiceData data = new ServiceClient().request(getApplicationContext(), ServicePath.UrlTypeEnum.ChangeEmail, params);
                // A null reply (no response or a non-200 HTTP state, per ServiceClient) becomes
                // what 256 with no text, which the handler shows as a network error.
                handler.sendMessage(Message.obtain(handler, data == null ? 256 : data.getStatus(), data == null ? null : data.getMsg()));
            }
        });
    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and can show toasts and call finish().
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UserSession.getInstance().setAccount(getApplicationContext(), newMail);
                    // Keeps the bound-mail preference in step with the session account, so both
                    // hold the new address.
                    PrefsUtil.putString(getApplicationContext(), "key_sql_bind_mail", newMail);
                    ToastUtil.show(getApplicationContext(), R.string.change_mail_success);
                    finish();
                    break;
                case -5:
                    ReLoginActivity.launch(ChangeMailActivity.this);
                    break;
                case 256:
                    ToastUtil.show(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    // Any other status shows the server's msg, or a generic server error when msg
                    // is empty or null.
                    PrefsUtil.showMessage(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });
}
