/*
 * Runs a two-step forgotten-password flow. In input mode the user enters an email and
 * requestVerifyCode asks the server for a verification code. A status 1 reply switches to verify
 * mode, where the user enters the 4-character code and the new password twice, and
 * submitNewPassword sends them. Both requests run on a worker thread and post to getCodeHandler or
 * resetHandler, which run on the main thread. The mode field decides which fields are shown, which
 * checks apply and what the submit button does, and a 60-second CountDownTimer spaces out requests
 * for another code.
 */
package cc.caltevo.major.alienUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import cc.caltevo.major.common.util.KeyboardUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.entity.ServiceData;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入验证码界面
 */

public class InputVerifyCodeActivity extends AlienBaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Retry button for another code; it starts unclickable and becomes clickable only when the
     * countdown in startCountDown ends.
     */
    private Button getCodeButton;
    private EditText verifyCodeEdit;
    private View submitCodeButton;
    private EditText emailEdit;
    /**
     * Trimmed field values, refreshed by afterTextChanged on every edit and read by the background
     * requests.
     */
    private String email;
    private String verifyCode;
    private String newPassword;
    private String confirmPassword;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Current step, either modeInput or modeVerify; it starts in modeInput and moves to modeVerify
     * only after a status 1 reply to a code request.
     */
    private int mode;
    private final int modeInput = 0;
    private final int modeVerify = 1;
    private View submitTextView;
    private View loadingView;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verifycode);

        initViews();

        // showMode runs after initViews and only toggles the visibility of layouts already
        // inflated.
        mode = modeInput;
        showMode(mode);
    }

    private void initViews() {
        getCodeButton = (Button) findViewById(R.id.id_btn_retrieve_verify_code);
        verifyCodeEdit = (EditText) findViewById(R.id.id_et_verify_code);
        submitCodeButton = findViewById(R.id.id_btn_submit_code);
        emailEdit = (EditText) findViewById(R.id.id_tv_mail_forget);
        newPasswordEdit = (EditText) findViewById(R.id.id_et_new_pwd_a);
        confirmPasswordEdit = (EditText) findViewById(R.id.id_et_new_pwd_b);
        submitTextView = findViewById(R.id.id_tv_sub_code);
        loadingView = findViewById(R.id.id_progress_sub_code);

        String emailHelpText = getResources().getString(R.string.user_forget_pwd_unget_email_help);
        TextView serverEmailView = (TextView) findViewById(R.id.server_email);
        serverEmailView.setText(emailHelpText);

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_forget_pwd_title));
        PrefsUtil.setupPasswordInput(newPasswordEdit);
        PrefsUtil.setupPasswordInput(confirmPasswordEdit);

        this.findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setClickable(false);
        submitCodeButton.setOnClickListener(this);
        emailEdit.addTextChangedListener(this);
        verifyCodeEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_retrieve_verify_code:
                // 发送请求验证码

                requestVerifyCode();
                break;
            case R.id.id_btn_submit_code:
                // 使用得到的验证码，获取用户身份认证
                submitCode();
                break;
            default:
                break;
        }
    }

    /**
     * The one submit button does double duty: in input mode it validates the email and asks for a
     * code, and in verify mode it submits the new password.
     */
    private void submitCode() {
        email = emailEdit.getText().toString().trim();
        if (mode == modeInput) {
            // A malformed address, as judged by PrefsUtil.isEmail, stops here with a toast and no
            // request.
            if (!PrefsUtil.isEmail(email)) {
                ToastUtil.show(InputVerifyCodeActivity.this, getString(R.string.user_regist_input_valid_email));
                return;
            }
            requestVerifyCode();
        } else if (mode == modeVerify) {
            submitNewPassword();
        }
    }

    /**
     * Both new entries must match exactly after trimming; the button became clickable only after
     * afterTextChanged had set both, so neither is null here.
     */
    private void submitNewPassword() {
        if (!confirmPassword.equals(newPassword)) {
            ToastUtil.show(InputVerifyCodeActivity.this, getString(R.string.user_set_new_pwd_not_consistent));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        submitTextView.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(this);

        // The status code reaches resetHandler as the message code, and the server text arrives as
        // its obj.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>(10);
                // The email goes out as openId, together with the code the user typed and the new
                // password.
                params.put("openId",email);
                params.put("verificationCode",verifyCode);
                params.put("newPassword", newPassword);
                params.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                ServiceClient sc = new ServiceClient();
                ServiceData serviceData = sc.request(getApplicationContext(), ServicePath.UrlTypeEnum.ForgetUpdatePassword, params);
                Message result = resetHandler.obtainMessage();
                if (serviceData != null) {
                    result.what = serviceData.getStatus();
                    result.obj = serviceData.getMsg();
                } else {
                    // 256 marks a missing response so it stays apart from server statuses:
                    // getCodeHandler shows the bad-network text for it, and resetHandler takes its
                    // error branch.
                    result.what = 256;
                }
                resetHandler.sendMessage(result);
            }
        });
    }

    /**
     * Shows the loading indicator and asks the server to send a verification code to the current
     * email, reporting the result to getCodeHandler.
     */
    private void requestVerifyCode() {
        submitTextView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        KeyboardUtil.hideKeyboard(this);

        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>(10);
                params.put("openId", email);
                params.put("lang", PrefsUtil.getLanguage(getApplicationContext()));

                ServiceClient sc = new ServiceClient();
                ServiceData serviceData = sc.request(getApplicationContext(), ServicePath.UrlTypeEnum.ForgetPassword, params);
                Message result = getCodeHandler.obtainMessage();
                if (serviceData != null) {
                    result.what = serviceData.getStatus();
                    result.obj = serviceData.getMsg();
                } else {
                    result.what = 256;
                }
                getCodeHandler.sendMessage(result);
            }
        });
    }

    /**
     * Created as a field initializer on the main thread, so this callback runs on the main looper
     * and can update views.
     */
    private Handler getCodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            submitTextView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            KeyboardUtil.showKeyboard(InputVerifyCodeActivity.this);
            switch (message.what) {
                case 1:
                    // On success it switches to verify mode, greys and locks the retry button,
                    // clears any earlier code and starts the 60-second wait before another code
                    // can be requested.
                    mode = modeVerify;
                    showMode(mode);

                    getCodeButton.setTextColor(getResources().getColor(R.color.cla6a7a6));
                    getCodeButton.setClickable(false);
                    verifyCodeEdit.setText("");
                    startCountDown();
                    break;
                case -1:
                    // A -1 reply shows the server's message when present, else the generic
                    // server-error text.
                    String statusMsg = (String) message.obj;
                    if (!TextUtils.isEmpty(statusMsg)) {
                        ToastUtil.show(InputVerifyCodeActivity.this, statusMsg);
                    } else {
                        ToastUtil.show(InputVerifyCodeActivity.this, getString(R.string.common_bad_server));
                    }
                    break;
                case 256:
                    ToastUtil.show(InputVerifyCodeActivity.this, getString(R.string.common_bad_net));
                    break;
                // Other statuses only get the restored loading state from the lines above the
                // switch.
                default:
                    break;
            }
            return true;
        }
    });
    Handler resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loadingView.setVisibility(View.GONE);
            submitTextView.setVisibility(View.VISIBLE);
            KeyboardUtil.showKeyboard(InputVerifyCodeActivity.this);
            // On success the login screen opens with FLAG_ACTIVITY_CLEAR_TOP, so if one is already
            // in the task, the activities above it, this one included, are closed.
            if (message.what == 1) {
                ToastUtil.show(getApplicationContext(), getString(R.string.user_set_new_pwd_set_success));
                Intent intent = new Intent(getApplicationContext(), AlienLogInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // Any other status, including the 256 marker, shows the server text when present
                // and the bad-network text otherwise.
                String errorMsg = (String) message.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(getApplicationContext(), errorMsg);
                } else {
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                }
            }
            return true;
        }
    });

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean canSubmit;
        email = emailEdit.getText().toString().trim();
        verifyCode = verifyCodeEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Input mode only needs a non-blank email; its format is checked later in submitCode.
        if (mode == modeInput) {
            canSubmit = email.length() >= 1;
        } else if (mode == modeVerify) {
            // Verify mode needs a code of exactly 4 characters and both passwords within 6 to 50;
            // a 4-character code with a 7-character password typed twice enables the button, while
            // a 3-character code keeps it locked.
            canSubmit = verifyCode.length() == 4 && newPassword.length() >= 6 && newPassword.length() <= 50 && confirmPassword.length() >= 6 &&
                    confirmPassword.length() <= 50;
        } else {
            canSubmit = false;
        }

        if (canSubmit) {
            submitCodeButton.setBackgroundResource(R.drawable.shape_btn_account);
            submitCodeButton.setClickable(true);
        } else {
            submitCodeButton.setBackgroundResource(R.drawable.shape_btn_account_clicked);
            submitCodeButton.setClickable(false);
        }
    }

    /**
     * Input mode shows the two input groups and hides the four verify groups, and verify mode does
     * the reverse; any other value changes nothing.
     */
    private void showMode(int mode) {
        if (mode == modeInput) {
            findViewById(R.id.id_input_layout_a).setVisibility(View.VISIBLE);
            findViewById(R.id.id_input_layout_b).setVisibility(View.VISIBLE);
            findViewById(R.id.id_verify_layout_a).setVisibility(View.GONE);
            findViewById(R.id.id_verify_layout_b).setVisibility(View.GONE);
            findViewById(R.id.id_verify_layout_c).setVisibility(View.GONE);
            findViewById(R.id.id_verify_layout_d).setVisibility(View.GONE);
        } else if (modeVerify == mode) {
            findViewById(R.id.id_input_layout_a).setVisibility(View.GONE);
            findViewById(R.id.id_input_layout_b).setVisibility(View.GONE);
            findViewById(R.id.id_verify_layout_a).setVisibility(View.VISIBLE);
            findViewById(R.id.id_verify_layout_b).setVisibility(View.VISIBLE);
            findViewById(R.id.id_verify_layout_c).setVisibility(View.VISIBLE);
            findViewById(R.id.id_verify_layout_d).setVisibility(View.VISIBLE);
        }
    }

    private void startCountDown() {
        // A running timer is cancelled first so two timers never update the button at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Runs for 60 000 ms in total, with a tick every 1 000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                if (getCodeButton != null) {
                    // l is the remaining milliseconds, so l / 1000 gives whole seconds left; with
                    // 59 400 ms remaining the label ends in "(59)".
                    getCodeButton.setText(getString(R.string.forget_retry)
                            + "(" + l / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                // Skips the button reset when the activity is already closing.
                if (!isFinishing()) {
                    if (getCodeButton != null) {
                        getCodeButton.setText(R.string.forget_retry);
                        getCodeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.clDF5578));
                        getCodeButton.setClickable(true);
                        getCodeButton.setEnabled(true);
                    }
                    countDownTimer = null;
                }
            }

        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer's callbacks from touching views after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
