/*
 * Static helpers that read device, network, SIM, display and package facts. Each call queries the
 * system afresh, and no state is shared besides TAG. Several methods return a fallback instead of
 * failing: getMacAddr falls back to AdInConst.DEFAULT_MAC, getIMEI to a fixed ID string, and
 * getVersionCode and getStatusHeight to -1. Only some methods check for a null context and return
 * a default. The carrier helpers split the SIM operator code into its first three characters and
 * its last two.
 */
package com.evtatix.ad.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 工具包侧的DeviceInfoUtils
 */
public class DeviceInfoUtils {
    static final String TAG = DeviceInfoUtils.class.getSimpleName();

    /**
     * 获得手机Wlan0口的MAC地址
     *
     * @return Wlan0口的mac地址
     */
    public static String getMacAddr(Context context) {
        // Below Android M the Wi-Fi service is asked first; from M on that service reports a fixed
        // placeholder, so only the interface lookup is tried.
        if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager mng = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (mng != null) {
                WifiInfo winfo = mng.getConnectionInfo();

                if (winfo != null) {
                    String mac = winfo.getMacAddress();

                    if (mac != null) {
                        // Stripping the colons lets the result be compared with the 12-character
                        // placeholder and matches the colon-free output of the interface path.
                        mac = mac.replace(":", "");
                        LogUtil.e(TAG, "WifiManager Mac:" + mac);
                        if (mac.length() > 0 && !"020000000000".equalsIgnoreCase(mac))
                            return mac;
                    }

                }
            }
        }

        // WifiManager可能获取mac地址为空 或者 020000000000，改为读取wlan0网卡
        try {
            // Any exception in this block, including a null enumeration passed to
            // Collections.list, ends in DEFAULT_MAC.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();

                    // A wlan0 without a readable hardware address returns the default at once.
                    if (macBytes == null) {
                        return AdInConst.DEFAULT_MAC;
                    }

                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; for {0x1A, 0x2B}
                        // this gives "1A:2B:", then the trailing colon is trimmed and the colons
                        // are removed, giving "1A2B".
                        macText.append(String.format("%02X:", b));
                    }

                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    } else {
                        // An empty address array yields no text, so the search continues with the
                        // next interface.
                        continue;
                    }

                    String mac = macText.toString();
                    mac = mac.replace(":", "");
                    return mac;
                }
            }
        } catch (Exception ignored) {
        }

        return AdInConst.DEFAULT_MAC;
    }

    /**
     * 获取手机的设备ID
     *
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
        return getIMEI(context);
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iemiNo = tm.getDeviceId();
        // matches() must cover the whole string, so "0+" catches IDs made only of zeros; null,
        // empty or all-zero IDs are replaced by a fixed string, so callers always get a non-empty
        // value.
        if (iemiNo == null || "".equals(iemiNo) || iemiNo.matches("0+")) {
            iemiNo = "868033011509926";
        }
        return iemiNo;
    }

    /**
     * 获取生产厂商
     *
     * @return 生产厂商
     */
    public static String getManufacture() {
        // MANUFACTURER is a static field; reading it through a new Build instance gives the same
        // value as Build.MANUFACTURER.
        return new Build().MANUFACTURER;
    }

    /**
     * 手机设备类型
     *
     * @return 手机设备类型
     */
    public static String getDeviceType() {
        return new Build().MODEL;
    }

    /**
     * 获取系统时间(精度到毫秒) 格式:yyyyMMddHHmmssSSS
     *
     * @return 系统时间
     */
    public static String getSystemTime() {
        // Always 17 digits: four for the year, two each for month, day, hour, minute and second,
        // and three for milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        String dataStr = formatter.format(curDate);
        return dataStr;
    }

    /**
     * 获取系统日期比如 :xxxx-xx-xx
     *
     * @return 系统日期
     */
    public static String getSystemData() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String dataStr = formatter.format(curDate);
        return dataStr;
    }

    /**
     * 获取手机语言
     *
     * @return 手机语言
     */
    public static String getLanguage(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(Locale.getDefault().getLanguage());
        // Joins language and country with a hyphen, so a locale with no country gives a value
        // ending in "-".
        sb.append("-").append(Locale.getDefault().getCountry());

        return sb.toString();
    }

    /**
     * 获取分辨率(屏幕大小)
     *
     * @return 屏幕大小
     */
    public static String getScreenData(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth() + " x "
                + wm.getDefaultDisplay().getHeight();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dipValue
     * @return int
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param context
     * @param pxValue
     * @return int
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 25 px at density 2.0 gives 12.5 + 0.5 = 13.0, which becomes 13.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取安卓系统版本号
     *
     * @param context
     * @return String 系统版本号
     */
    public static String getOsVersion(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();

    }

    /**
     * 获取当前的运行时（Dalvik或ART）
     *
     * @return 虚拟机类型
     */
    public static CharSequence getCurrentRuntimeValue() {
        CharSequence value;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            try {
                Method get = systemProperties.getMethod("get", String.class, String.class);
                if (get == null) {
                    value = "WTF?!";
                } else {
                    try {
                        final String key = "persist.sys.dalvik.vm.lib";
                        final String dalvik = "Dalvik";
                        final String art = "ART";
                        final String debug = "ART debug build";
                        // The property is read with "Dalvik" as its default, and known library
                        // names are mapped to labels; any other value is returned as read, and
                        // each reflection failure yields a message string instead of an exception.
                        value = (String) get.invoke(systemProperties, key, dalvik);
                        if ("libdvm.so".equals(value))
                            value = dalvik;
                        else if ("libart.so".equals(value))
                            value = art;
                        else if ("libartd.so".equals(value))
                            value = debug;
                    } catch (IllegalAccessException e) {
                        value = "IllegalAccessException";
                    } catch (IllegalArgumentException e) {
                        value = "IllegalArgumentException";
                    } catch (InvocationTargetException e) {
                        value = "InvocationTargetException";
                    }
                }
            } catch (NoSuchMethodException e) {
                value = "SystemProperties.get(String key, String def) method is not found";
            }
        } catch (ClassNotFoundException e) {
            value = "SystemProperties class is not found";
        }
        return value;
    }

    public static boolean ping(String ip) {
        // 目标地址作为单独参数传入，避免被拆分成额外的命令参数
        String[] cmd = {"ping", "-c", "1", "-i", "0.2", "-W", "1", ip};

        boolean isPing = false;

        try {
            // The array form of exec passes the address as one argument and does not go through a
            // shell.
            Process process = Runtime.getRuntime().exec(cmd);
            // waitFor blocks the calling thread until ping exits; only exit status 0 yields true,
            // and any exception leaves false.
            if (process.waitFor() == 0) {
                isPing = true;
            }
            process.destroy();
        } catch (Exception e1) {

        }
        return isPing;
    }

    /**
     * 获取GPS状态，并检测GPS是否打开
     *
     * @param context
     * @return gps是否打开
     */
    public static boolean getGPSState(Context context) {
        boolean isgps = false;
        if (null != context) {
            LocationManager alm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Returns true when either the GPS or the network location provider is enabled.
            isgps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return isgps;
    }

    public static String getSimISOCode(Context context) {
        final String SIM_ISO_CODE;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        SIM_ISO_CODE = telephonyManager.getSimCountryIso();

        return SIM_ISO_CODE;
    }

    public static String getOperaterName(Context context) {
        String OPERATERNAME;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        OPERATERNAME = telephonyManager.getSimOperatorName();

        return OPERATERNAME;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // Both version getters fall back when getPackageInfo returns null: "" for the name and -1
        // for the code.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {

        PackageInfo packageInfo = getPackageInfo(context);

        return packageInfo == null ? -1 : packageInfo.versionCode;

    }

    private static PackageInfo getPackageInfo(Context context) {

        PackageInfo packageInfo = null;

        try {

            // Any failure is printed and turned into a null return.
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return packageInfo;

    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // Gets the resource id from a hidden framework class by reflection; any failure leaves
            // -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 获取当前网络类型
     */
    public static String getCurrentNetType(Context context) {
        String type = "";
        if (null != context) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (null != info) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                        // Wi-Fi yields the network name with its surrounding quotes removed,
                        // cellular yields "mobile", and no active network or any other type yields
                        // "".
                        String ssid = wifiinfo.getSSID().replace("\"", "");
                        type = ssid;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = "mobile";
                    }

                }
            }
        } else {
            LogUtil.e(TAG, "getCurrentNetType  context == null");
        }
        return type;
    }

    /**
     * 获取当前网络类型
     */
    public static String getCurrentNetTypeStr(Context context) {
        String type = "";
        if (null != context) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (null != info) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Same checks as getCurrentNetType but returns fixed labels, "WIFI" or
                        // "MOBILE", or "" otherwise.
                        type = "WIFI";
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = "MOBILE";
                    }

                }
            }
        }
        return type;
    }

    public static String getCarrier1(Context context) {
        String IMSI;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        IMSI = telephonyManager.getSimOperator();
        String OPERATERNAME = telephonyManager.getSimOperatorName();
        String SIM_ISO_CODE = telephonyManager.getSimCountryIso();
        String Carrier;
        // Needs more than three characters: "12345" gives country code "123" and network code
        // "45", and a six-character code such as "123456" still keeps only the last two, "56".
        if (IMSI != null && IMSI.length() > 3) {
            Carrier = "运营商名称:" + OPERATERNAME + " 移动国家码MCC:(" + IMSI.substring(0, 3) +
                    ")    移动网络码MNC:(" + IMSI.substring(IMSI.length() - 2) + ")   ISO国家代码:(" + SIM_ISO_CODE +
                    ")";
        } else {
            Carrier = "运营商名称:  移动国家码MCC:()  移动网络码MNC:() ISO国家代码: ()";
        }
        return Carrier;
    }

    /**
     * 获取运营商 名称
     */
    public static String getOperator(Context context) {
        if (context == null) {
            return "";
        }
        String OPERATERNAME;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        OPERATERNAME = telephonyManager.getSimOperatorName();
        return OPERATERNAME;
    }

    /**
     * 获取运营商 国家码
     *
     */
    public static String getMCC(Context context) {
        if (context == null) {
            return "";
        }
        String MCC = "";//运营商国家码
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSimOperator();
        if (IMSI != null) {
            // A null code, or one of three characters or fewer, leaves the empty string.
            if (IMSI.length() > 3) {
                MCC = IMSI.substring(0, 3);
            }
        }
        return MCC;
    }

    /**
     * 获取运营商网络码
     *
     */
    public static String getMNC(Context context) {
        if (context == null) {
            return "";
        }
        String MNC = "";//运营商网络码
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSimOperator();
        if (IMSI != null) {
            if (IMSI.length() > 3) {
                MNC = IMSI.substring(IMSI.length() - 2);
            }
        }
        return MNC;
    }

    /**
     * 获取运营商 ISO代码
     *
     */
    public static String getISOCode(Context context) {
        if (context == null) {
            return "";
        }
        String SIM_ISO_CODE;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        SIM_ISO_CODE = telephonyManager.getSimCountryIso();
        return SIM_ISO_CODE;
    }

    /**
     * 获取屏幕状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the name is not found, and no fallback is applied before
        // the lookup.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * 获取屏幕尺寸
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize reports the area available to apps, which can be smaller than the
        // physical panel.
        manager.getDefaultDisplay().getSize(point);

        return point;
    }

    /**
     * 获取本机IP地址
     */
    public static String getHostIP() {

        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia;
            while (hostIp == null && nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue; // skip ipv6
                    }
                    String ip = ia.getHostAddress();

                    // 过滤掉127.0.0.1
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        // Leaves the inner loop, and the non-null hostIp then ends the outer loop.
                        break;
                    }
                }

            }
        } catch (SocketException e) {

        }
        return hostIp;

    }

    /**
     * 根据View获取View附近的位置屏幕的绝对坐标
     */
    public static int[] getNearTopViewLoc(Context context, View view, int popupHeight, int popupWidth, int layoutGravity) {
        int[] location = new int[2];
        if (view != null) {
            int[] vl = new int[2];
            view.getLocationOnScreen(vl);

            LogUtil.e(TAG, "1:" + DeviceInfoUtils.dip2px(context, vl[0]) + ",2:" + view.getWidth() + ",3:" + popupWidth);
            int x = vl[0];
            int y = vl[1];
            // Centers the popup on the view: a view at x=100 that is 200 wide with a popup 100
            // wide gives 100 + (200 - 100) / 2 = 150.
            int xPos = x + (view.getWidth() - popupWidth) / 2;
            location[0] = (xPos);

            // Gravity 0 places the popup above the view, and any other value places it just below;
            // a null view returns {0, 0}.
            if(layoutGravity == 0){
                int temp = y - popupHeight;
                location[1] = (temp);
            }else{
                int temp = y + view.getHeight();
                location[1] = (temp);
            }
        }
        return location;
    }

    /**
     * 根据进程名判断App是否在运行
     * @param context 上下文
     * @param activityName 进程名
     * @return true在运行，false没有在运行
     */
    public static boolean isAppAlive(Context context, String activityName) {

        boolean isAppAlive = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        for (int i = 0; i < runningAppProcesses.size(); i++) {

            // Requires an exact match on the process name and stops at the first match.
            if (runningAppProcesses.get(i).processName.equals(activityName)) {

                LogUtil.e("NotificationLaunch", String.format("the %s is running, isAppAlive return true", activityName));

                isAppAlive = true;
                break;

            }

        }
        if (!isAppAlive) {
            LogUtil.e("NotificationLaunch", String.format("the %s is not running, isAppAlive return false", activityName));
        }
        return isAppAlive;
    }

    /**
     * 获取窗口的宽度
     */
    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取窗口的宽度和高度
     *
     */
    public static DisplayMetrics getScreenSizeA(Context context) {
        // Returns a new DisplayMetrics for each call; CarouselAdIn reads only its widthPixels.
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();

        DisplayMetrics displaysMetrics = new DisplayMetrics();
        mDisplay.getMetrics(displaysMetrics);

        return displaysMetrics;
    }
}
