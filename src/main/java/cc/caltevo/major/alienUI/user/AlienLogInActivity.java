/*
 * Email login screen that reuses the registration layout with login labels. Submit checks the
 * email format and a non-empty password, disables the button and sends the login request.
 * loginHandler re-enables the button; on what 1 it records login type 2, reports analytics, starts
 * the session, returns RESULT_OK and finishes. Any other result shows a message and leaves the
 * screen open.
 */
package cc.caltevo.major.alienUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;

/**
 * 邮箱登录（与注册共用布局）：成功后保存会话并返回 RESULT_OK；可进入注册与找回密码
 */
public class AlienLogInActivity extends AlienBaseActivity implements View.OnClickListener {
    private EditText emailView;
    private EditText passwordView;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register_a);
        emailView = (EditText) findViewById(R.id.id_et_login_email);
        passwordView = (EditText) findViewById(R.id.id_et_login_pwd);
        submitButton = findViewById(R.id.id_btn_login_submit);
        // The layout is shared with registration, so the button background and the title, confirm
        // and right-button texts are set here.
        submitButton.setBackgroundResource(R.drawable.shape_btn_account);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.login);
        ((TextView) findViewById(R.id.id_tv_account_confirm)).setText(R.string.login);
        ((TextView) findViewById(R.id.actionbar_right_btn)).setText(R.string.register);
        for (int id : new int[]{R.id.actionbar_back_btn, R.id.actionbar_right_btn, R.id.id_tv_forget_pwd, R.id.id_btn_login_submit}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.id_tv_forget_pwd:
                startActivity(new Intent(this, InputVerifyCodeActivity.class));
                break;
            case R.id.id_btn_login_submit:
                String email = emailView.getText().toString().trim();
                // Unlike the email, the password is not trimmed, so its spaces are kept.
                String password = passwordView.getText().toString();
                // A bad email and an empty password both give the same toast, and no request is
                // sent.
                if (!PrefsUtil.isEmail(email) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(getApplicationContext(), R.string.user_login_input_empty);
                    return;
                }
                // Disabled so a second request cannot start while one is pending; loginHandler
                // enables it again for every result.
                submitButton.setEnabled(false);
                new ServiceClient().login(getApplicationContext(), email, password, 4, loginHandler);
                break;
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so results are handled on the
     * UI thread.
     */
    private final Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            submitButton.setEnabled(true);
            switch (message.what) {
                case 1:
                    // Login type 2 is stored first; then the user id is read for analytics and
                    // SessionUtil starts.
                    UserSession.getInstance().setLoginType(getApplicationContext(), 2);
                    ToastUtil.show(getApplicationContext(), R.string.user_login_success);
                    AnalyticsUtil.login(getApplicationContext(), UserSession.getInstance().getUserId(getApplicationContext()));
                    SessionUtil.start(getApplicationContext());
                    // RESULT_OK tells a caller that started this screen for a result that login
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                    break;
                // 256 shows the bad-network toast. Any other code expects a String in obj and
                // shows it.
                case 256:
                    ToastUtil.show(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    PrefsUtil.showMessage(getApplicationContext(), (String) message.obj);
                    break;
            }
            return true;
        }
    });
}
