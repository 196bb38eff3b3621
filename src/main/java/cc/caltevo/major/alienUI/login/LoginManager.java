/*
 * Signs the device in automatically under an account name built from device identifiers, and
 * registers that account first when the server says it does not exist. login does the network work
 * on a ThreadUtil worker. The worker posts one result message to a Handler created on the calling
 * thread, and that Handler then tells the LoginCallback. On success the server's user data is
 * stored through UserSession and LoginUtil, and bindUserIdentity then links the stored user id to
 * analytics, push and session tracking. The class is used through one lazily created instance.
 */
package cc.caltevo.major.alienUI.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import cc.caltevo.major.R;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.DeviceInfo;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.TimeUtil2;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.ServiceData;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：自动登录和注册用户
 */

public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();
    private static LoginManager instance;
    /**
     * Result codes passed to LoginCallback.onResult. 0X101 is 257, so the device error code
     * differs from the login failure code 258.
     */
    public final static int RESULT_SUCCESS = 1;
    public final static int RESULT_LOGIN_FAILED = 258;
    public final static int RESULT_DEVICE_ERROR = 0X101;
    /**
     * Set to 1 when the worker starts and reset to 0 as soon as the handler receives any message.
     */
    private int loginState = 0;

    private LoginManager() {
    }

    /**
     * Double-checked creation: the null check inside the lock stops two racing threads from each
     * building an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * errorCode is one of the RESULT_ constants. message is empty on success and holds a readable
     * reason otherwise.
     */
    public interface LoginCallback {
        void onResult(int errorCode, String message);
    }

    /**
     * The Handler is built with the no-Looper constructor, so it binds to the calling thread's
     * Looper. login must therefore be called from a thread that has one, such as the main thread,
     * and the callback runs on that same thread.
     */
    public void login(final Context context, final LoginCallback callback) {
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loginState = 0;
                switch (msg.what) {
                    // 自动登录结果，arg1 为 1 表示成功
                    case 4097: {
                        LogUtil2.e(TAG, "是否登录成功：" + (msg.arg1 == 1 ? "登录成功" : "登录失败"));
                        // bindUserIdentity runs before the callback, so the user id is already
                        // registered with analytics and the session is started by the time the
                        // caller hears of success.
                        if (msg.arg1 == 1) {
                            bindUserIdentity(context);
                        }
                        if (callback != null) {
                            if (msg.arg1 == 1) {
                                callback.onResult(RESULT_SUCCESS, "");
                            } else {
                                // A null or empty obj falls back to the default failure text. For
                                // example, the empty-account path sends no obj, so its callback
                                // gets 258 with that default.
                                callback.onResult(RESULT_LOGIN_FAILED, TextUtils.isEmpty((String) msg.obj) ? "登录失败" : (String) msg.obj);
                            }
                        }

                    }
                    break;
                    case 4096: {
                        if (callback != null) {
                            callback.onResult(RESULT_DEVICE_ERROR, "get device Info Err");
                        }
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = false;
                String msg = "";
                loginState = 1;

                // Built on the worker thread because it may read device identifiers.
                String accountName = buildAccountName(context);

                // arg1 is left at 0 here, so the handler treats the message as a failure and
                // reports RESULT_LOGIN_FAILED with the default text.
                if (TextUtils.isEmpty(accountName)) {
                    // 无法生成账户名时按登录失败处理
                    Message resultMsg = handler.obtainMessage();
                    resultMsg.what = 4097;
                    handler.sendMessage(resultMsg);
                } else {
                    ServiceClient sc = new ServiceClient();
                    // Logs in with loginType 4 and the fixed password. register sends the same
                    // loginType, so both requests describe the same kind of account.
                    ServiceData data = sc.request(context, ServicePath.UrlTypeEnum.UserLogin, LoginUtil.buildLoginParams(context, accountName, "111111", String.valueOf(4)), "用户登录");
                    if (data != null) {
                        // Both status 1 and status 119 count as a successful login and store the
                        // returned user data.
                        if (data.getStatus() == 1 || data.getStatus() == 119) {
                            saveLoginData(context, accountName, "111111", data);
                            isLogin = true;
                        } else if (data.getStatus() == -1) {
                            // 账户不存在时先注册再登录
                            ServiceData registerData = register(context, accountName, "111111");
                            if (registerData != null) {
                                if (registerData.getStatus() == 1) {
                                    // After a successful registration, the original login request
                                    // is sent once more with identical parameters. A failure here
                                    // does not start another registration.
                                    ServiceData loginData = new ServiceClient().request(context, ServicePath.UrlTypeEnum.UserLogin, LoginUtil.buildLoginParams(context, accountName, "111111", String.valueOf(4)), "用户登录");
                                    if (loginData != null) {
                                        if ((loginData.getStatus() == 1) || (loginData.getStatus() == 119)) {
                                            saveLoginData(context, accountName, "111111", loginData);
                                            isLogin = true;
                                        } else {
                                            msg = loginData.getMsg();
                                        }
                                    } else {
                                        // A null response from any request is reported as a
                                        // network problem using the common_bad_net string.
                                        msg = context.getString(R.string.common_bad_net);
                                    }
                                } else {
                                    msg = registerData.getMsg();
                                }
                            } else {
                                msg = context.getString(R.string.common_bad_net);
                            }
                        } else {
                            msg = data.getMsg();
                        }
                    } else {
                        msg = context.getString(R.string.common_bad_net);
                    }

                    Message resultMsg = handler.obtainMessage();
                    resultMsg.what = 4097;
                    // Any arg1 other than 1 is treated as failure by the handler, so 2 only marks
                    // "not logged in".
                    resultMsg.arg1 = isLogin ? 1 : 2;
                    resultMsg.obj = msg;
                    handler.sendMessage(resultMsg);
                }
            }
        });
    }

    /**
     * Marks the login type as 1, stores the account name, and saves the returned user fields
     * together with the password. The VIP flag is only ever set here, never cleared.
     */
    private void saveLoginData(Context context, String userName, String psw, ServiceData data) {
        UserSession.getInstance().setLoginType(context, 1);

        UserSession.getInstance().setAccount(context, userName);

        LoginUtil.saveUserInfo(context, data.getFields(), psw);
        if (data.getFields().isVip()) {
            PrefsUtil.markVip(context.getApplicationContext());
        }
    }

    /**
     * openId carries the derived account name. smsCode is empty, and loginType "4" matches the
     * value used by login. A null return means the request itself failed.
     */
    private ServiceData register(Context context, String accountName, String password) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("openId", accountName);
        params.put("password", password);
        params.put("smsCode", "");
        params.put("loginType", "4");
        params.put("time", TimeUtil2.currentTime());
        params.put("lang", PrefsUtil.getLanguage(context));

        ServiceClient sc = new ServiceClient();
        return sc.request(context, ServicePath.UrlTypeEnum.Register, params, "用户注册");
    }

    /**
     * Tries three identifiers in order: the device id, then ANDROID_ID, then the MAC address. Each
     * is accepted only if non-empty and not one of the listed excluded values, and the first one
     * accepted gets the account suffix appended.
     */
    private static String buildAccountName(Context context) {
        String id = DeviceInfo.getDeviceId(context);
        if (!TextUtils.isEmpty(id)) {
            return id + "@accounts.example";
        }

        id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only this one specific ANDROID_ID value is rejected, compared without regard to case.
        // Any other non-empty value is used.
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equalsIgnoreCase(id)) {
            return id + "@accounts.example";
        }

        id = DeviceInfo.getMacAddress(context);
        if (!TextUtils.isEmpty(id) && !"020000000000".equalsIgnoreCase(id) && !"020000000002".equalsIgnoreCase(id)) {
            return id + "@accounts.example";
        }

        // An empty result makes login report failure without contacting the server.
        return "";
    }

    /**
     * Analytics login, the push alias and saving the logged-in user id all happen only when the
     * stored user id is positive. The VIP refresh, the AnalyticsUtil login calls and the session
     * start run in every case.
     */
    private static void bindUserIdentity(Context context) {
        long userId = UserSession.getInstance().getUserId(context);
        if (userId > 0) {
            SensorsDataAPI.sharedInstance(context).login("" + userId);

            PushAgent ua = PushAgent.getInstance(context);
            ua.addAlias("" + userId, "SpeedInId", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {

                }
            });

            PrefsUtil.saveLoggedInUserId(context);
        }

        // Passes a null listener, so the refresh result is not awaited here.
        ServiceClient sc = new ServiceClient();
        sc.refreshVipInfo(context, null);

        AnalyticsUtil.onLogin(context);
        AnalyticsUtil.login(context, UserSession.getInstance().getUserId(context));

        SessionUtil.start(context);
    }
}
