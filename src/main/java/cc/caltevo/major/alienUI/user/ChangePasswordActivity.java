/*
 * Lets a signed-in user change their password. The three fields are checked as the user types, and
 * the submit button unlocks once each holds 6 to 50 characters. A click compares the old password
 * with the copy kept in UserSession, and the two new entries with each other. changePassword then
 * sends the request on a worker thread and posts the outcome to messageHandler, which runs on the
 * main thread to restore the button, show a toast, and on success save the new password and close
 * the screen.
 */
package cc.caltevo.major.alienUI.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.KeyboardUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.ServiceData;

import com.airbnb.lottie.LottieAnimationView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码页面类
 *
 */
public class ChangePasswordActivity extends AlienBaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Clickable container for the submit action; afterTextChanged toggles its clickability and
     * background, and it is locked while a request is in flight.
     */
    private View submitButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Trimmed copies of the three inputs, refreshed on every text change; they stay null until the
     * first edit, but the button cannot be clicked before then.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private TextView submitTextView;
    private LottieAnimationView loadingView;

    /**
     * Created as a field initializer on the main thread, so this Handler uses the main looper and
     * its callback may touch views even though changePassword sends from a worker thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every outcome first undoes the loading state set by changePassword, so the button is
            // usable again even for statuses the switch ignores.
            loadingView.setVisibility(View.GONE);
            submitTextView.setVisibility(View.VISIBLE);
            submitButton.setClickable(true);
            KeyboardUtil.hideKeyboard(ChangePasswordActivity.this);
            // changePassword's finally block always sets this; on failure paths it is a fresh
            // ServiceData carrying the bad-network text.
            ServiceData serviceData = (ServiceData) message.obj;
            switch (message.what) {
                // Server status -5 sends the user to ReLoginActivity instead of showing a message.
                case -5:
                    ReLoginActivity.launch(ChangePasswordActivity.this);
                    break;
                case -1:
                    // Falls back to the generic server-error string when the response carries no
                    // message.
                    ToastUtil.show(ChangePasswordActivity.this,
                            serviceData.getMsg() == null ? getString(R.string.common_bad_server) : serviceData.getMsg());
                    break;
                case 1:
                    ToastUtil.show(ChangePasswordActivity.this, getString(R.string.user_set_new_pwd_set_success));
                    // The "newPass" bundle is attached only when the server replied, which is the
                    // only way status 1 can arrive, so the stored password follows the server's.
                    UserSession.getInstance().setPassword(ChangePasswordActivity.this, message.getData().getString("newPass"));
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PrefsUtil.applyWindowStyle(this);
        setContentView(R.layout.activity_change_password);

        // initViews must run before initListeners, because the listeners attach to the views it
        // looks up.
        initData();
        initViews();
        initListeners();
    }

    private void initViews() {
        submitButton = this.findViewById(R.id.id_rl_change_pwd);
        submitTextView = (TextView) findViewById(R.id.id_tv_change_pwd);
        loadingView = (LottieAnimationView) findViewById(R.id.id_progress_change_pwd);
        oldPasswordEdit = (EditText) ChangePasswordActivity.this.findViewById(R.id.change_old_pass_edt);
        newPasswordEdit = (EditText) ChangePasswordActivity.this.findViewById(R.id.change_new_pass_edt);
        confirmPasswordEdit = (EditText) ChangePasswordActivity.this.findViewById(R.id.change_new_pass2_edt);
        PrefsUtil.setupPasswordInput(oldPasswordEdit);
        PrefsUtil.setupPasswordInput(newPasswordEdit);
        PrefsUtil.setupPasswordInput(confirmPasswordEdit);

        ((TextView) this.findViewById(R.id.actionbar_title)).setText(this.getString(R.string.settings_account_modify_pass));
        submitButton.setBackgroundResource(R.drawable.shape_btn_account_clicked);
    }

    private void initData() {

    }

    private void initListeners() {
        submitButton.setOnClickListener(this);
        // Starts locked; only afterTextChanged unlocks it, once all three fields are long enough.
        submitButton.setClickable(false);
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
        this.findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_rl_change_pwd:
                // The old password is checked locally against UserSession before any request; a
                // mismatch stops here with a toast.
                if (!TextUtils.equals(oldPassword, UserSession.getInstance().getPassword(this))) {
                    ToastUtil.show(this, getString(R.string.account_change_mail_pass_error));
                    return;
                }
                if (!TextUtils.equals(newPassword, confirmPassword)) {
                    ToastUtil.show(this, getString(R.string.change_pass_input_differ));
                    return;
                }
                changePassword(oldPassword, newPassword);
                break;
        }
    }

    /**
     * Marks the UI busy, builds the request parameters and runs the request off the main thread;
     * the result always returns through messageHandler.
     */
    private void changePassword(String originPass, String newPass) {
        loadingView.setVisibility(View.VISIBLE);
        submitTextView.setVisibility(View.GONE);
        // Locking the button here prevents a second request while one is pending; messageHandler
        // unlocks it.
        submitButton.setClickable(false);
        KeyboardUtil.hideKeyboard(this);
        Map<String, Object> params = new HashMap<String, Object>(6);
        params.put("userId", UserSession.getInstance().getUserId(this));
        params.put("password", originPass);
        params.put("newPassword", newPass);
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("loginType", 4);
        params.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ServiceData serviceData = null;
                // Obtained before the request so the finally block can send it whether the call
                // returned a value, returned null or threw.
                Message result = messageHandler.obtainMessage();
                try {
                    ServiceClient sc = new ServiceClient();
                    serviceData = sc.request(getApplicationContext(), ServicePath.UrlTypeEnum.ChangePassword, params);
                    if (serviceData != null) {
                        // The server status becomes the message code the handler's switch
                        // dispatches on, e.g. 1 for success or -5 for re-login.
                        result.what = serviceData.getStatus();
                        Bundle dataBundle = new Bundle();
                        dataBundle.putString("newPass", newPass);
                        result.setData(dataBundle);
                    } else {
                        serviceData = new ServiceData();
                        serviceData.setMsg(getString(R.string.common_bad_net));
                        result.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    serviceData= new ServiceData();
                    serviceData.setMsg(getString(R.string.common_bad_net));
                    result.what = -1;
                } finally {
                    result.obj = serviceData;
                    messageHandler.sendMessage(result);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every field is re-read on each edit of any one of them, since this watcher is shared by
        // all three.
        oldPassword = oldPasswordEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Each trimmed value must be 6 to 50 characters; a 5-character entry in any field keeps
        // the button locked, while 6 in all three unlocks it.
        if (oldPassword.length() >= 6 && oldPassword.length()<=50 && newPassword.length() >= 6 && newPassword.length()<=50 &&
                confirmPassword.length() >= 6 && confirmPassword.length()<=50) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.shape_btn_account);
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.shape_btn_account_clicked);
        }
    }
}
