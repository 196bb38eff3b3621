/*
 * Sets up the process in onCreate through a fixed chain of SDK and state setup steps. Afterwards
 * it keeps a list of live activities, which AlienBaseActivity adds to on create and removes from
 * on destroy. A started-activity counter detects moves between background and foreground and
 * broadcasts the return to foreground. Main-process checks read /proc/<pid>/cmdline, so Facebook
 * activation and crash upload happen only in the process named like the package, or when that name
 * can't be read. Other classes reach the instance, its INEControler and the activity list through
 * the static getInstance.
 */
package cc.caltevo.major;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cc.caltevo.major.alienUI.AlienVipActivity;
import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.util.AdClickUtil;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.UserSession;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.evtatix.ad.AdInSDK;
import com.evtatix.ad.AdsCache;
import com.evtatix.encryption.jni.JNI;
import com.evtatix.inesdk.INEControler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlienApplication extends Application {

    public static String appVersion;
    private static final String TAG = AlienApplication.class.getSimpleName();

    public static Boolean isDebug = false; // Debug相关参数

    /**
     * Assigned in initBaseComponents, so getInstance returns null until onCreate has reached that
     * step.
     */
    private static AlienApplication instance;
    private INEControler ineControler;

    /**
     * Activities in creation order. The list is created in initBaseComponents, so addActivity
     * called before onCreate would throw.
     */
    private List<Activity> activityStack;
    public static String localeName; // 当前系统语言设置

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. It reaches 0 only when no
     * activity of this app is visible.
     */
    int startedActivityCount = 0;
    private boolean wentToBackground = false;
    /**
     * True between an activity's resume and its pause. During a switch between two activities it
     * briefly reads false, because the outgoing pause comes before the incoming resume.
     */
    private static boolean foreground = false;
    private static boolean vipFlag=false;

    public static AlienApplication getInstance() {
        return instance;
    }

    public INEControler getIneControler() {
        return ineControler;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initMainProcess();

        // Must run before anything that calls getInstance or addActivity, because it sets instance
        // and creates the activity list.
        initBaseComponents();

        initInesdk();

        initUmeng();

        initUmengAnalytics();

        initSensors();

        initReserved();

        registerLifecycleCallbacks();

        // 设置统计唯一标识
        if (UserSession.getInstance().isLoggedIn(this.getApplicationContext())) {
            // Only a logged-in session passes its user id to the ad cache. Otherwise this step
            // sets no id.
            AdsCache.getInstance().setUserId(UserSession.getInstance().getUserId(this.getApplicationContext()));
        }

        initCrashReport();

        initAppsFlyer();

    }

    private void initMainProcess() {
        // 主进程才需要进行的初始化动作
        String mainProcess = readProcessCmdline(Process.myPid());
        // A null command line, for example after a read failure, counts as the main process. Any
        // other name not equal to the package name, ignoring case, skips Facebook activation.
        if (mainProcess == null || mainProcess.equalsIgnoreCase(getPackageName())) {
            activateFacebookApp();
        }
    }



    /**
     * 初始化AppsFlyer（由开关控制）
     */
    private void initAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // The switch defaults to 0, so AppsFlyer starts only when a stored value of exactly 1
        // exists. On a fresh install it stays off until that key is written.
        int appsFlyerSwitch = PrefsUtil.getInt(this.getApplicationContext(), "apps_flyer_switch", 0);
        if (appsFlyerSwitch == 1) {
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, getApplicationContext());
        }

    }

    private void initBaseComponents() {
        instance = this;
        activityStack = new ArrayList<>();

        // 获取当前系统语言设置
        Locale locale = Locale.getDefault();
        // Locale.toString gives values such as "en_US". onConfigurationChanged refreshes this
        // value.
        localeName = locale.toString();

        // JNI校验初始化
        JNI.getInstance().verified(this.getApplicationContext());
        // The parent of the cache directory is the app's private data directory. That path goes
        // into the format template below.
        String cacheDirPath = this.getCacheDir().getParent();
        // databasePathFormat is a format template. The cache directory's parent is substituted into it
        // here, so the path is usable only after this line.
        AppConstants.databasePathFormat=String.format(AppConstants.databasePathFormat, cacheDirPath);

        // 广告SDK初始化
        AdInSDK.init(this.getApplicationContext(), "MAJOR");
        AdInSDK.setDebug(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-read on every configuration change, not just language changes, so the stored name
        // always follows the current default locale.
        localeName = Locale.getDefault().toString();
        LogUtil2.e(TAG,"新语言："+localeName);

        // 如果APP设置了“跟随系统语言”，结束Activity列表中的所有Activity
        if ("auto".equalsIgnoreCase(PrefsUtil.getString(this.getApplicationContext(), "language", "auto"))) {
            LogUtil2.e(TAG,"auto 关闭所有activity");
            if (activityStack != null && activityStack.size() > 0) {
                for (Activity activity: activityStack) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
    }

    private void initInesdk() {
        // Ines SDK 初始化
        ineControler = INEControler.getInstance(this.getApplicationContext());
        ineControler.switchLog(false);
    }

    private void activateFacebookApp() {
        // Facebook. Its init provider initialises the SDK before this on a device; a host that
        // starts no content providers (Robolectric) needs it here. A second call does nothing.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void initUmeng() {
        UMConfigure.init(this.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        UMConfigure.setLogEnabled(false);

        // 设置集成友盟推送SDK
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Registration is asynchronous. The device token arrives later in onSuccess and is only
        // logged here.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil2.e(TAG, "umeng device token:" + s);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil2.e(TAG, "umeng push register erro:s" + s + ",s1:" + s1);
            }
        });

        // 消息推送回调
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

                // A null message is ignored. Otherwise the payload and its context go to
                // AdClickUtil for handling.
                if (msg != null) {
                    LogUtil2.e(TAG,"消息："+msg.custom);
                    AdClickUtil.handleCustomAction(context, msg);
                }
            }
        });
    }

    // 数据分析
    private void initUmengAnalytics() {
        //设置统计场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //初始化游戏统计
        UMGameAgent.init(this);
        //关闭调试模式
        MobclickAgent.setDebugMode(false);
        //设置日志加密
        MobclickAgent.enableEncrypt(true);
        //捕获未处理的异常
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public void addActivity(Activity activity) {
        // There is no duplicate check. Adding the same activity twice keeps two entries, and
        // removeActivity then removes only the first.
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // The contains check makes removing an activity that is not in the list, or null, do
        // nothing.
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * 关闭所有VIP相关窗口
     */
    public void finishVipActivities() {
        for (Activity activity: activityStack) {
            // Activities already finishing are skipped. The list is not changed during the loop,
            // because their onDestroy runs later.
            if (activity instanceof AlienVipActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time the
        // SDK setup there executes.
        MultiDex.install(this);
    }

    private void initSensors() {
        // 神策分析数据初始化
        final SensorsDataAPI.DebugMode debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        // The server and configuration URLs come from ServicePath. The later sharedInstance(this)
        // calls reuse the instance created here.
        SensorsDataAPI.sharedInstance(this,ServicePath.getPathByType(ServicePath.UrlTypeEnum.SaServer), ServicePath.getPathByType(ServicePath.UrlTypeEnum.SaConfigure),debugMode);
        // getUserId is called whether or not a session exists, and AnalyticsUtil.login receives
        // whatever it returns.
        final long userId = UserSession.getInstance().getUserId(this);
        AnalyticsUtil.login(this, userId); // 尝试登陆

        // Auto-tracking covers app start, app end, screen views and clicks.
        List<SensorsDataAPI.AutoTrackEventType> eventTypeList=new ArrayList<>();
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);

        SensorsDataAPI.sharedInstance(this).enableAutoTrack(eventTypeList);
    }

    private void initReserved() {
    }

    public static String findProcessName(Context context, int pId) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
        if (runningAppList != null) {
            // Scans the running processes for the given pid. It returns null when the system list
            // is null or no entry matches.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                if (processInfo.pid == pId) {
                    return processInfo.processName;
                }
            }
        }

        return null;
    }

    public void registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;

                // 开始计数：检测是否从后台到前台
                if (wentToBackground) {
                    wentToBackground = false;
                    LogUtil2.e(TAG,"从后台回到前台");

                    String action = "cc.speedin.delta.back.front";
                    Intent intent = new Intent(action);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                foreground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                foreground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

                startedActivityCount--;
                // Set only on the drop to 0. The next onActivityStarted reads it.
                if (startedActivityCount == 0) { // 停止计数：APP进入后台
                    wentToBackground = true;
                    LogUtil2.e(TAG,"进入后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isVipFlagSet(){
        return vipFlag;
    }

    public boolean hasMainActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            for (Activity activity: activityStack) {
                if (activity instanceof AlienMainActivity) {
                    return true;
                }
            }
        }

        return false;
    }

    private static String readProcessCmdline(int pid) {
        BufferedReader reader = null;
        try {
            // The cmdline file holds the process name ending in NUL bytes with no line break, so
            // readLine returns the name plus those bytes. trim removes them, because it strips
            // every char up to U+0020, and NUL is U+0000.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                return line.trim();
            }
            // An empty file makes readLine return null, and an empty string is returned unchanged.
            return line;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and failure paths, so the reader is closed whenever it was
            // opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private void initCrashReport() {

        Context ctx = getApplicationContext();

        String packageName = ctx.getPackageName();
        String mainProcess = readProcessCmdline(Process.myPid());

        // 仅在主进程上报崩溃
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(ctx);
        // Crash upload is limited to the main process, or any process whose name couldn't be read.
        // This uses equals, while initMainProcess uses equalsIgnoreCase.
        userStrategy.setUploadProcess(mainProcess == null || mainProcess.equals(packageName));
        CrashReport.initCrashReport(ctx, userStrategy);
    }
}
