package cc.caltevo.major.alienUI.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;

/**
 * 邮箱登录：成功后保存会话并返回 RESULT_OK
 */
public class AlienLogInActivity extends AlienBaseActivity {
    private EditText emailView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailView = (EditText) findViewById(R.id.id_login_email);
        passwordView = (EditText) findViewById(R.id.id_login_pwd);
        findViewById(R.id.id_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailView.getText().toString().trim();
                String password = passwordView.getText().toString();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(getApplicationContext(), R.string.user_login_input_empty);
                    return;
                }
                v.setEnabled(false);
                new ServiceClient().login(getApplicationContext(), email, password, 4, loginHandler);
            }
        });
    }

    private final Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            findViewById(R.id.id_login_btn).setEnabled(true);
            switch (message.what) {
                case 1:
                    ToastUtil.show(getApplicationContext(), R.string.user_login_success);
                    AnalyticsUtil.login(getApplicationContext(), UserSession.getInstance().getUserId(getApplicationContext()));
                    SessionUtil.start(getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 256:
                    ToastUtil.show(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    ToastUtil.show(getApplicationContext(), TextUtils.isEmpty((String) message.obj)
                            ? getString(R.string.common_bad_server) : (String) message.obj);
                    break;
            }
            return true;
        }
    });
}
