/*
 * Forms the base activity that the app's screens extend. On create it starts Umeng push tracking,
 * Firebase analytics and an AppsFlyer session and adds itself to AlienApplication's activity list,
 * and onDestroy removes it. Subclasses get analytics helpers, including ad-event reporting that
 * uses Sensors timers in a request, response, show order. showLoginError offers a re-login dialog:
 * a worker thread calls the login service and posts the result to a UI-thread Handler, which
 * updates analytics on success or logs out, disconnects and opens the login screen on failure. A
 * permission wrapper requests only missing permissions and reports the result to one stored
 * listener.
 */
package cc.caltevo.major;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.alienUI.user.AlienLogInActivity;
import cc.caltevo.major.callback.PermissionListener;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.AppInfo;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.view.AppMessage;
import cc.caltevo.major.view.StatusBarUtil;
import cc.caltevo.major.view.sweetalert.CommonDlg;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evtatix.inesdk.INEControler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AlienBaseActivity extends AppCompatActivity {

    /**
     * Uses the runtime subclass's simple name, so each screen logs under its own tag.
     */
    protected final String logTag = getClass().getSimpleName();
    protected String pageName;

    /**
     * Holds one listener at a time, kept until onRequestPermissionsResult. A new request replaces
     * it, so overlapping requests report only to the newest listener.
     */
    private PermissionListener permissionCallback; // 权限接口调用回调（在请求权限之前必须赋值）

    protected FirebaseAnalytics firebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every subclass that runs this onCreate is added to the application's activity list,
        // which onDestroy reverses. The cast requires the application class to be
        // AlienApplication.
        super.onCreate(savedInstanceState);

        // 设置activity到umeng统计
        PushAgent.getInstance(this).onAppStart();

        //firebase初始化
        firebaseAnalytics=FirebaseAnalytics.getInstance(this);
        //apps flyer上报会话
        AppsFlyerLib.getInstance().reportTrackSession(AlienBaseActivity.this);

        // 加入Activity列表中
        ((AlienApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so Umeng measures the time each screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // onContentChanged runs whenever the content view is set, so each screen gets this status
        // bar colour after its layout is installed.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white_a), 0);
    }

    protected void trackEvent(String eventName, Map<String, Object> properties) {
        // Every helper below sends its event through this method, so a subclass can override it to
        // change where events go.
        AnalyticsUtil.track(this, eventName, properties);
    }

    protected void reportAdRequest(String adSource, String slotId, int status) {
        // Starts the "AdResponse" timer that reportAdResponse ends. Intended order:
        // reportAdRequest, then reportAdResponse, then reportAdShow.
        SensorsDataAPI.sharedInstance(this).trackTimerBegin("AdResponse");
        Map<String, Object> properties = new HashMap<>();
        properties.put("ad_source", adSource);
        properties.put("slot_id", slotId);
        properties.put("status", status);
        trackEvent("AdRequest", properties);
    }

    protected void reportAdResponse(String adSource, String slotId, String result) {
        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put("slot_id", slotId);
            properties.put("ad_source", adSource);
            properties.put("result", result);

            // Ends the "AdResponse" timer and attaches the slot, source and result to it.
            SensorsDataAPI.sharedInstance(this).trackTimerEnd("AdResponse", new JSONObject(properties));
            // Only the exact, case-sensitive string "Success" starts the "AdDuration" timer that
            // reportAdShow ends. Any other result just closes the response timer.
            if("Success".equals(result)){
                SensorsDataAPI.sharedInstance(this).trackTimerBegin("AdDuration");
            }
        } catch (Exception e) {
            LogUtil2.e(logTag, "uploadAdResponseEvent err");
            e.printStackTrace();
        }
    }

    protected void reportAdShow(String adSource, String slotId, boolean isBackground) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ad_source", adSource);
        properties.put("slot_id", slotId);
        properties.put("is_background", isBackground);
        // Sends the AdShow event first, then ends the "AdDuration" timer with the same properties.
        trackEvent("AdShow", properties);
        SensorsDataAPI.sharedInstance(this).trackTimerEnd("AdDuration", new JSONObject(properties));
    }


    protected void reportSpeedinAd(String page_title,String page_url,String page_position){

        Map<String, Object> properties = new HashMap<>();
        properties.put("page_title", page_title);
        properties.put("page_url", page_url);
        properties.put("page_position", page_position);

        trackEvent("SpeedinAd", properties);
    }

    /**
     * 上传规则操作事件
     * @param operateType 操作类型
     * @param newRule appInfo对象
     */
    protected void reportRuleOperate(@NonNull String operateType, AppInfo newRule) {
        // Nothing is sent when the rule is null or has an empty package name.
        if (newRule != null && !TextUtils.isEmpty(newRule.getPackageName())) {

            Map<String, Object> properties = new HashMap<>();
            properties.put("operate_type", operateType);
            properties.put("new_rule", newRule.getPackageName());

            trackEvent("OperateRules", properties);
        }
    }

    protected void showDefaultLoginError() {
        // Passing null makes showLoginError use the default token-error text.
        showLoginError(null);
    }

    protected void showLoginError(String tips) {

        // Nothing is built for an activity that is already finishing.
        if (!isFinishing()) {

            final AppMessage appMessage = new AppMessage();
            final CommonDlg dialog = new CommonDlg(AlienBaseActivity.this);

            // Created on the calling UI thread, so its callback runs there even though the login
            // result is posted from a worker thread.
            final Handler tagetHandler = new Handler (new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs for every result, so the progress shown on confirm is always removed.
                    appMessage.cancelProgress();
                    switch (msg.what) {
                        // 257 and 258 are the success and failure codes set by the worker below.
                        case 257: {
                            // 登陆成功
                            final long userId = UserSession.getInstance().getUserId(AlienBaseActivity.this);
                            AnalyticsUtil.login(AlienBaseActivity.this, userId); // 登陆成功，更新用户id

                            AnalyticsUtil.updateThirdPartyData(getApplicationContext()); // 登陆成功，更新第三方数据
                            ToastUtil.show(getApplicationContext(), R.string.user_login_success);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        }
                        // Failure covers a non-1 status and a null response alike.
                        case 258:
                            ToastUtil.show(getApplicationContext(), "密码错误");
                            // 失败，退出登录并断开当前连接

                            LoginUtil.logout(AlienBaseActivity.this);
                            INEControler ineControler = AlienApplication.getInstance().getIneControler();
                            // Disconnects only in INE states 1 or 2, the same check the cancel
                            // path uses.
                            if (ineControler.getINEState() == 1 || ineControler.getINEState() == 2) {
                                ineControler.disconnect(getApplicationContext());
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // After failure the user is sent to the login screen, and the dialog
                            // is dismissed first.
                            startActivity(new Intent(AlienBaseActivity.this, AlienLogInActivity.class));
                            break;
                    }

                    return true;
                }
            });

            // Cancel logs out and returns to the main screen, while confirm retries login with the
            // stored credentials.
            dialog.setTitleText(getResources().getString(R.string.user_tokne_err_title))
                    .setCancelText(getResources().getString(R.string.user_token_err_cancel))
                    .setConfirmText(getResources().getString(R.string.user_token_err_relogin))
                    .setCancelClickListener(new CommonDlg.OnCancelClickListener() {
                        @Override
                        public void onCancel() {
                            // Cancel gives up the session: the user is logged out and the INE
                            // connection is dropped when it is in state 1 or 2.
                            LoginUtil.logout(AlienBaseActivity.this);
                            INEControler ineControler = AlienApplication.getInstance().getIneControler();
                            if (ineControler.getINEState() == 1 || ineControler.getINEState() == 2) {
                                ineControler.disconnect(getApplicationContext());
                            }

                            dialog.dismissWithAnimation();
                            // Uses FLAG_ACTIVITY_CLEAR_TOP, so an existing AlienMainActivity in
                            // the task is brought forward with the activities above it finished.
                            startMainActivity(AlienBaseActivity.this);
                        }
                    })
                    .setSureClickListener(new CommonDlg.OnSureClickListener() {
                        @Override
                        public void onSure(String message) {
                            // The progress indicator stays until the handler receives either
                            // result.
                            appMessage.showProgress(AlienBaseActivity.this, "正在登陆");
                            // The network request runs off the UI thread, and results go back only
                            // through tagetHandler.
                            ThreadUtil.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // 删除本地离线的vpn授权码
                                    PrefsUtil.putString(getApplicationContext(), "vpn_authority_info", "");
                                    ServiceClient sc = new ServiceClient();

                                    // 请求登录接口
                                    Message msg = tagetHandler.obtainMessage();
                                    // Login parameters are the stored open id (default ""), the
                                    // session token, and the stored login type as a string
                                    // (default "0").
                                    ServiceData serviceData = sc.request(getApplicationContext(), ServicePath.UrlTypeEnum.UserLogin,
                                            LoginUtil.buildLoginParams(getApplicationContext(), PrefsUtil.getString(getApplicationContext(), "login_open_id", ""), UserSession.getInstance().getToken(getApplicationContext()), String.valueOf(PrefsUtil.getInt(getApplicationContext(), "login_type", 0))),
                                            "用户登录");
                                    if (serviceData != null) {
                                        msg.obj = serviceData.getMsg();

                                        LogUtil2.e(logTag, "login response:" + serviceData);
                                        // A status of 1 means success. Any other status is
                                        // reported as failure 258.
                                        if (serviceData.getStatus() == 1) {
                                            msg.what = 257;

                                            // User info is saved before the VIP check, so isVip is
                                            // read from the fresh response fields.
                                            LoginUtil.saveUserInfo(getApplicationContext(), serviceData.getFields(), "");

                                            if (serviceData.getFields().isVip()) { // 登陆用户为vip时，清除vip相关的缓存数据
                                                PrefsUtil.clearVipCache(getApplicationContext());
                                            }

                                            final long userId = UserSession.getInstance().getUserId(AlienBaseActivity.this);
                                            // Sensors login, the push alias and saving the user id
                                            // happen only for a positive user id.
                                            if (userId > 0) {
                                                SensorsDataAPI.sharedInstance(AlienBaseActivity.this).login(String.valueOf(userId));
                                                PushAgent mPushAgent = PushAgent.getInstance(AlienBaseActivity.this);

                                                mPushAgent.addAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                                                    @Override
                                                    public void onMessage(boolean b, String s) {
                                                    }
                                                });
                                                PrefsUtil.saveLoggedInUserId(getApplicationContext()); // 登陆后，在本地保存登陆成功的userId
                                            }

                                            // Runs after the user info is saved, so the session
                                            // starts with the new login.
                                            SessionUtil.start(getApplicationContext());

                                        } else {

                                            msg.what = 258;
                                        }

                                        // Sent last, after all saving, so the handler sees the
                                        // updated session when it reads the user id.
                                        tagetHandler.sendMessage(msg);

                                    } else {
                                        // A null response is treated as failure.
                                        msg.what = 258;
                                        tagetHandler.sendMessage(msg);
                                    }

                                }
                            });
                        }
                    });

            // A null or empty tips string falls back to the default token-error note.
            if (!TextUtils.isEmpty(tips)) {
                dialog.setContentText(tips);
            } else {
                dialog.setContentText(getResources().getString(R.string.user_token_err_note));
            }

            // Checked again before show, so the dialog is not shown if the activity began
            // finishing.
            if (!isFinishing()) {
               dialog.show();
            }
        }

    }

    /**
     * 权限申请
     * @param permissions 需要申请的权限
     * @param permissionListener 申请结果回调
     */
    public void requestAllPermissions(String[] permissions, PermissionListener permissionListener) {
        this.permissionCallback = permissionListener; // 保存该次请求权限回调

        // Only permissions not yet granted are requested. Example: asking for camera and location
        // with camera already granted requests only location. If all are granted, onGranted runs
        // at once and no system prompt appears.
        List<String> permissionList = new ArrayList<>();
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(AlienBaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            // Request code 100 is matched in onRequestPermissionsResult. Other codes are ignored
            // there.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 100);
        } else {
            permissionCallback.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // Empty results mean the request was cancelled, and then neither callback runs.
                if (grantResults.length > 0) {

                    List<String> deniedPermissionList = new ArrayList<>();
                    // permissions and grantResults are parallel arrays. Index k pairs a permission
                    // with its result.
                    for (int k = 0; k < grantResults.length; k++) {
                        int grantResult = grantResults[k];
                        String permission = permissions[k];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissionList.add(permission);
                        }
                    }
                    // onGranted runs only if every requested permission was granted. Otherwise
                    // onDenied receives just the denied ones.
                    if (deniedPermissionList.isEmpty()) {
                        permissionCallback.onGranted();
                    } else {
                        permissionCallback.onDenied(deniedPermissionList);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removal from the application's list matches the add in onCreate.
        super.onDestroy();

        // 从Activity列表中移除activity
        ((AlienApplication) getApplication()).removeActivity(this);
    }

    private static void startMainActivity(Context context) {
        // A null context does nothing.
        if (context != null) {
            Intent mainIntent = new Intent(context, AlienMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }
    }

}
