/*
 * Runs the registration screen, which either binds an email and password to the current guest
 * session or registers a new account and then logs in with it. On create, checkLoginState sets
 * accountStatus from UserSession, running a LoginManager login first when there is no session, and
 * submit() branches on that status. Network calls run on ThreadUtil background threads and post a
 * Message to one of three main-thread Handlers (registerHandler, loginHandler, bindHandler), which
 * switch on the server status code. The email and password fields are kept current by inputWatcher
 * and read by every request path. A successful register starts a login, and a successful login or
 * bind sets RESULT_OK and finishes.
 */
package cc.caltevo.major.alienUI.user;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.AlienWebActivity;
import cc.caltevo.major.alienUI.login.LoginManager;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.TimeUtil2;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.KeyboardUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.view.AppMessage;
import cc.caltevo.major.view.StatusBarUtil;
import cc.caltevo.major.view.sweetalert.CommonDlg;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AlienBaseActivity implements View.OnClickListener {

    /**
     * Request code for the login screen opened from the action bar button; onActivityResult
     * finishes this screen when that screen comes back with RESULT_OK.
     */
    private static final int REQUEST_REGISTER = 0x101;

    private ScrollView scrollView;
    private EditText emailInput;
    private EditText passwordInput;
    private View submitButton;
    private View accountWrap;
    private View emailWrap;
    private TextView confirmText;
    private LottieAnimationView progressAnimation;
    private AppMessage progressMessage;
    /**
     * Set to 1 by registerHandler after a successful register, so a later submit retries the login
     * with the same credentials instead of registering the email again.
     */
    private int bindState = 0;
    /**
     * Trimmed input text, written only by inputWatcher; the submit button is clickable only after
     * the watcher has run, so submit() sees non-null values.
     */
    private String email;
    /**
     * One of the STATE_ constants, 0 (STATE_NONE) until checkLoginState or its login callback sets
     * it; submit() reads it to pick bind, register or login first.
     */
    private int accountStatus;
    private String password;
    // Account state: unknown, email can be bound to the current account, or a new account must be registered
    private static final int STATE_NONE = 0;
    private static final int STATE_LOGGED_IN = 1;
    private static final int STATE_PENDING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsUtil.applyWindowStyle(this);
        setContentView(R.layout.layout_register_a);
        initViews();
        checkLoginState();
    }

    @Override
    public void onContentChanged() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.cl372750), 0);
    }

    /**
     * Adapts the shared account layout for registering: the forgot-password link is hidden, the
     * agreement row is shown and the right action bar button leads to login. Submit starts
     * unclickable with the disabled background until inputWatcher sees usable input.
     */
    private void initViews() {
        progressMessage = new AppMessage();
        ImageView backIcon = (ImageView) findViewById(R.id.actionbar_title_back);
        backIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.back_white));
        findViewById(R.id.actionbar_title).setVisibility(View.GONE);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        TextView rightTv = (TextView) findViewById(R.id.actionbar_right_btn);
        rightTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        rightTv.setText(R.string.main_guide_login);
        rightTv.setOnClickListener(this);

        View tvForgetPwd = findViewById(R.id.id_tv_forget_pwd);
        tvForgetPwd.setVisibility(View.GONE);
        View llAgreement = findViewById(R.id.id_ll_reg_agreement);
        llAgreement.setVisibility(View.VISIBLE);
        findViewById(R.id.id_terms_service).setOnClickListener(this);
        findViewById(R.id.id_privacy_policy).setOnClickListener(this);

        emailWrap = findViewById(R.id.id_email_wrap);
        emailInput = (EditText) findViewById(R.id.id_et_login_email);
        passwordInput = (EditText) findViewById(R.id.id_et_login_pwd);
        emailInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);

        confirmText = (TextView) findViewById(R.id.id_tv_account_confirm);
        progressAnimation = (LottieAnimationView) findViewById(R.id.id_sub_progress);

        submitButton = findViewById(R.id.id_btn_login_submit);
        submitButton.setOnClickListener(this);
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.shape_btn_account_clicked);

        scrollView = (ScrollView) findViewById(R.id.id_scroll_view);
        accountWrap = findViewById(R.id.id_account_wrap);
        accountWrap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The soft keyboard counts as shown when it covers more than 15% of the root view
                Rect r = new Rect();
                accountWrap.getWindowVisibleDisplayFrame(r);
                int screenHeight = accountWrap.getRootView().getHeight();
                // For example, a 2000 px root view whose visible frame ends at 1200 gives
                // keypadHeight 800, above the 300 px threshold, so the form scrolls.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) {
                    adjustScrollForKeyboard(true);
                } else {
                    adjustScrollForKeyboard(false);
                }
            }
        });
    }

    /**
     * With a stored session, a guest gets STATE_LOGGED_IN and any other user STATE_PENDING.
     * Without one it logs in through LoginManager under a progress dialog and maps the result:
     * success uses the same guest test, a device error gives STATE_PENDING, and any other code
     * leaves STATE_NONE so submit() tries the login again.
     */
    private void checkLoginState() {
        boolean hasSession = UserSession.getInstance().isLoggedIn(getApplicationContext());
        if (hasSession) {
            boolean isGuest = UserSession.getInstance().isGuest(getApplicationContext());
            accountStatus = isGuest ? STATE_LOGGED_IN : STATE_PENDING;
        } else {
            showProgress(true);
            LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                @Override
                public void onResult(int code, String msg) {
                    showProgress(false);
                    switch (code) {
                        case LoginManager.RESULT_SUCCESS:
                            boolean isGuest = UserSession.getInstance().isGuest(getApplicationContext());
                            accountStatus = isGuest ? STATE_LOGGED_IN : STATE_PENDING;
                            break;
                        case LoginManager.RESULT_DEVICE_ERROR:
                            accountStatus = STATE_PENDING;
                            break;
                        default:
                            accountStatus = STATE_NONE;
                            break;
                    }
                }
            });
        }
    }

    /**
     * Guarded so a call made before initViews creates progressMessage does nothing.
     */
    private void showProgress(boolean show) {
        if (progressMessage != null) {
            if (show) {
                progressMessage.showProgress(this);
            } else {
                progressMessage.cancelProgress();
            }
        }
    }

    /**
     * Only the keyboard-shown case acts; when the keyboard hides, the scroll position is left
     * where it is.
     */
    private void adjustScrollForKeyboard(boolean show) {
        if (show) {
            scrollView.smoothScrollTo(0, emailWrap.getTop());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
                // CLEAR_TOP clears activities above an existing login screen in the task; starting
                // it for a result lets a successful login close this screen too.
                Intent intent = new Intent(this, AlienLogInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.id_btn_login_submit:
                submit();
                break;
            case R.id.id_terms_service:
                AlienWebActivity.start(this, "", "http://www.provider.example/termsofservices.html");
                break;
            case R.id.id_privacy_policy:
                AlienWebActivity.start(this, "", "http://www.provider.example/privacypolicy.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_REGISTER == requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Nothing is sent unless the email passes PrefsUtil.isEmail. STATE_LOGGED_IN binds to the
     * guest account; STATE_PENDING logs in if a register already succeeded (bindState 1) and
     * registers otherwise; STATE_NONE first logs in, then binds for a guest or registers, and on
     * failure shows the returned message.
     */
    private void submit() {
        if (PrefsUtil.isEmail(email)) {
            if (accountStatus == STATE_LOGGED_IN) {
                bindEmailAccount();
            } else if (accountStatus == STATE_PENDING) {
                setLoading(true);
                if (bindState == 1) {
                    requestLogin(email, "", password, 4);
                } else {
                    requestRegister(email, password);
                }
            } else if (accountStatus == STATE_NONE) {
                showProgress(true);
                LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        showProgress(false);
                        switch (code) {
                            case LoginManager.RESULT_SUCCESS:
                                if (UserSession.getInstance().isGuest(getApplicationContext())) {
                                    bindEmailAccount();
                                } else {
                                    registerAccount();
                                }
                                break;
                            case LoginManager.RESULT_DEVICE_ERROR:
                                registerAccount();
                                break;
                            case LoginManager.RESULT_LOGIN_FAILED:
                                ToastUtil.show(RegisterActivity.this, msg);
                                break;
                            default:
                                ToastUtil.show(RegisterActivity.this, msg);
                                break;
                        }
                    }
                });
            }
        } else {
            ToastUtil.show(getApplicationContext(), R.string.user_regist_input_valid_email);
        }
    }

    /**
     * Same choice as the STATE_PENDING branch of submit(), used from the login callback once the
     * account state is known.
     */
    private void registerAccount() {
        setLoading(true);
        if (bindState == 1) {
            requestLogin(email, "", password, 4);
        } else {
            requestRegister(email, password);
        }
    }

    /**
     * Runs on a background thread and sends loginType as the string "4" with an empty smsCode. The
     * server status and message go to registerHandler; a null response is posted as 256, which
     * registerHandler shows as a network error.
     */
    private void requestRegister(final String account, final String pwd) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>(6);
                map.put("openId", account);
                map.put("password", pwd);
                map.put("smsCode", "");
                map.put("loginType", "4");
                map.put("time", TimeUtil2.currentTime());
                map.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                ServiceData data = new ServiceClient().request(getApplicationContext(),
                        ServicePath.UrlTypeEnum.Register, map, "\u7528\u6237\u6ce8\u518c");
                LogUtil2.e(logTag, "\u6ce8\u518c\u63a5\u53e3\u8fd4\u56de\u7684\u6570\u636e" + data);
                Message message = registerHandler.obtainMessage();
                if (data != null) {
                    message.what = data.getStatus();
                    message.obj = data.getMsg();
                } else {
                    message.what = 256;
                }
                registerHandler.sendMessage(message);
            }
        });
    }

    /**
     * ServiceClient.login reports its outcome through loginHandler, which clears the loading state
     * and handles each status.
     */
    private void requestLogin(String account, String smsCode, String pwd, int loginType) {
        new ServiceClient().login(this, account, pwd, loginType, loginHandler);
    }

    /**
     * Post-login bookkeeping: success toast, VIP info refresh, analytics with the session's user
     * id, and SessionUtil start.
     */
    private void onLoginSuccess() {
        ToastUtil.show(getApplicationContext(), getString(R.string.user_login_success));
        new ServiceClient().refreshVipInfo(getApplicationContext(), null);
        AnalyticsUtil.onLogin(getApplicationContext());
        AnalyticsUtil.login(getApplicationContext(),
                UserSession.getInstance().getUserId(getApplicationContext()).longValue());
        SessionUtil.start(getApplicationContext());
    }

    /**
     * Reads the inputs directly; both are trimmed as inputWatcher does, so the stored values match
     * email and password.
     */
    private void saveLoginInfo() {
        UserSession.getInstance().setAccount(getApplicationContext(), emailInput.getText().toString().trim());
        UserSession.getInstance().setPassword(getApplicationContext(), passwordInput.getText().toString().trim());
    }

    /**
     * Swaps the confirm text for the progress animation and blocks repeat taps while a request
     * runs; false restores the text and brings the keyboard back for editing.
     */
    private void setLoading(boolean loading) {
        confirmText.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressAnimation.setVisibility(loading ? View.VISIBLE : View.GONE);
        submitButton.setClickable(!loading);
        if (loading) {
            KeyboardUtil.hideKeyboard(this);
        } else {
            KeyboardUtil.showKeyboard(this);
        }
    }

    // Binds the entered email and password to the current guest account
    private void bindEmailAccount() {
        // The email is checked again here because this is also reached from the login callback in
        // submit(), not only from a checked path.
        if (!PrefsUtil.isEmail(email)) {
            ToastUtil.show(this, R.string.user_regist_input_valid_email);
        } else {
            setLoading(true);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // The current account is identified by the session's openId, token and userId,
                    // while newAccount and newPassword carry the entered credentials.
                    Map<String, Object> map = new HashMap<>(16);
                    map.put("openId", UserSession.getInstance().getOpenId(getApplicationContext()));
                    map.put("newAccount", email);
                    map.put("password", "111111");
                    map.put("newPassword", password);
                    map.put("loginType", 4);
                    map.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                    map.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    map.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    ServiceData data = new ServiceClient().request(getApplicationContext(),
                            ServicePath.UrlTypeEnum.BindEmail, map);
                    Message message = bindHandler.obtainMessage();
                    if (data != null) {
                        message.what = data.getStatus();
                        message.obj = data.getMsg();
                    } else {
                        // A null response is posted as 4097, which bindHandler shows as a network
                        // error.
                        message.what = 4097;
                    }
                    bindHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * The title is the registered-email string formatted with the entered email; the dialog is
     * skipped once the activity is finishing, since it would have no live window.
     */
    private void showRegisteredDialog() {
        String title = String.format(getResources().getString(R.string.register_registered), email);
        if (!isFinishing()) {
            new CommonDlg(this).setTitleText(title).show();
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            email = emailInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (email.length() > 1 && password.length() >= 6) {
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.drawable.shape_btn_account);
            } else {
                submitButton.setClickable(false);
                submitButton.setBackgroundResource(R.drawable.shape_btn_account_clicked);
            }
        }
    };

    /**
     * Status 1 keeps the loading state on, marks bindState and starts the login with the same
     * credentials, so loginHandler decides the outcome. 256 shows a network error; any other
     * status shows the server message, or a generic server error if it is empty. Failure paths
     * make the button clickable again.
     */
    private Handler registerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    setLoading(true);
                    bindState = 1;
                    requestLogin(email, "", password, 4);
                    AnalyticsUtil.trackRegister(getApplicationContext());
                    break;
                case 256:
                    setLoading(false);
                    submitButton.setClickable(true);
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.common_bad_net));
                    break;
                default:
                    setLoading(false);
                    submitButton.setClickable(true);
                    String errorMsg = (String) message.obj;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtil.show(getApplicationContext(), errorMsg);
                    } else {
                        ToastUtil.show(getApplicationContext(),
                                getString(R.string.common_bad_server));
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Loading is cleared first on every reply. Status 1 runs onLoginSuccess, stores login type 2,
     * saves the typed credentials when arg1 is 4, then returns RESULT_OK and finishes. With -1 and
     * arg1 4 the server message or a generic error is shown; 100 and 119 show nothing; 256 shows a
     * network error; anything else goes to PrefsUtil.showMessage.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            setLoading(false);
            LogUtil2.d(logTag, "msg what === " + message.what);
            switch (message.what) {
                case -1:
                    if (message.arg1 == 4) {
                        String errorMsg = (String) message.obj;
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.show(getApplicationContext(), errorMsg);
                            break;
                        }
                        ToastUtil.show(getApplicationContext(),
                                getString(R.string.common_bad_server));
                        break;
                    }
                    if (message.arg1 != 2 && message.arg1 != 5 && message.arg1 != 6 && message.arg1 == 7) {
                    }
                    break;
                case 1:
                    onLoginSuccess();
                    UserSession.getInstance().setLoginType(getApplicationContext(), 2);
                    if (message.arg1 == 4) {
                        saveLoginInfo();
                    }
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 100:
                case 119:
                    break;
                case 256:
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.common_bad_net));
                    break;
                default:
                    PrefsUtil.showMessage(RegisterActivity.this, (String) message.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Status -130 shows the registered-email dialog. Status 1 stores login type 2, the new account
     * and password in the session and the email under "key_sql_bind_mail", then returns RESULT_OK
     * and finishes. 4097 shows a network error; any other status passes the server message to
     * PrefsUtil.showMessage.
     */
    private Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            setLoading(false);
            switch (message.what) {
                case -130:
                    showRegisteredDialog();
                    break;
                case 1:
                    UserSession.getInstance().setLoginType(getApplicationContext(), 2);
                    UserSession.getInstance().setAccount(getApplicationContext(), email);
                    UserSession.getInstance().setPassword(getApplicationContext(), password);
                    PrefsUtil.putString(getApplicationContext(), "key_sql_bind_mail", email);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4097:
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
