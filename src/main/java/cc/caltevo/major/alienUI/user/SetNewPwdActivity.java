/*
 * Completes a password reset: it takes the verification code and email from the launching Intent,
 * lets the user type a new password twice and sends it to the ForgetUpdatePassword service on a
 * background thread. The activity is itself the TextWatcher for both fields, enabling submit only
 * when both lengths fit, and the click listener for submit and back. The reply comes back on the
 * main thread through resultHandler, which on success opens the login screen.
 */
package cc.caltevo.major.alienUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.view.AppMessage;

import java.util.HashMap;
import java.util.Map;

public class SetNewPwdActivity extends AlienBaseActivity implements TextWatcher, View.OnClickListener {

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;
    private String verifyCode;
    private String newPassword;
    private String confirmPassword;
    private AppMessage progressMessage;
    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pwd);
        initViews();
    }

    /**
     * The caller must supply the "VerifyCode" and "UserEmailName" extras; a missing extra leaves
     * that field null and it is sent as null. finish() does not return from the method, so the
     * views are still set up.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            verifyCode = intent.getStringExtra("VerifyCode");
            userEmail = intent.getStringExtra("UserEmailName");
        } else {
            finish();
        }
        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_set_new_pwd_title));
        newPasswordInput = (EditText) findViewById(R.id.id_et_set_new_pass_a);
        confirmPasswordInput = (EditText) findViewById(R.id.id_et_set_new_pass_b);
        submitButton = (Button) findViewById(R.id.id_btn_set_new_pwd);
        PrefsUtil.setupPasswordInput(newPasswordInput);
        PrefsUtil.setupPasswordInput(confirmPasswordInput);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_set_new_pwd:
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Compares the trimmed values from afterTextChanged; the button is clickable only after that
     * has run, so neither is null here. The progress dialog is created once and reused on later
     * submits.
     */
    private void submitNewPassword() {
        if (confirmPassword.equals(newPassword)) {
            if (progressMessage == null) {
                progressMessage = new AppMessage();
            }
            progressMessage.showProgress(this, getString(R.string.common_loading));

            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("openId", userEmail);
                    dataMap.put("verificationCode", verifyCode);
                    dataMap.put("newPassword", newPassword);
                    dataMap.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                    ServiceData data = new ServiceClient().request(
                            getApplicationContext(), ServicePath.UrlTypeEnum.ForgetUpdatePassword, dataMap);

                    Message msg = resultHandler.obtainMessage();
                    if (data != null) {
                        msg.what = data.getStatus();
                        msg.obj = data.getMsg();
                    } else {
                        // A null response is posted as 256 with no message, which resultHandler
                        // shows as a network error.
                        msg.what = 256;
                    }
                    resultHandler.sendMessage(msg);
                }
            });
        } else {
            ToastUtil.show(this, getString(R.string.user_set_new_pwd_not_consistent));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        newPassword = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();

        // Both fields must hold 6 to 50 characters after trimming; for example "abcdef" and
        // "abcdefg" enable the button even though they differ, and submit catches the mismatch.
        if (newPassword.length() >= 6 && newPassword.length() <= 50 &&
                confirmPassword.length() >= 6 && confirmPassword.length() <=50) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.lancher_btn);
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
        }
    }

    /**
     * Runs on the main thread and always cancels the progress dialog first. Status 1 shows a
     * success toast and opens the login screen with CLEAR_TOP, which clears activities above an
     * existing login instance. Any other status shows the server message, or the network error
     * text when the message is empty.
     */
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressMessage != null) {
                progressMessage.cancelProgress();
            }
            if (msg.what == 1) {
                ToastUtil.show(SetNewPwdActivity.this,
                        getString(R.string.user_set_new_pwd_set_success));
                Intent intent = new Intent(SetNewPwdActivity.this, AlienLogInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(getApplicationContext(), errorMsg);
                } else {
                    ToastUtil.show(SetNewPwdActivity.this,
                            getString(R.string.common_bad_net));
                }
            }
        }
    };
}
