/*
 * Collects device facts for requests and layout: an identifier, the active interface name, the MAC
 * address, the app version, the country, the status bar height and dp conversion. getDeviceId
 * falls back to a random id kept in preferences, so one install reports the same value across
 * runs.
 */
package cc.caltevo.major.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evtatix.ad.common.DeviceInfoUtils;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * IMEI；无权限或无电话功能时为本机首次生成并保存的安装 ID
     */
    public static String getDeviceId(Context context) {
        String id = null;
        // getDeviceId can throw when the phone-state permission is missing; any failure is logged
        // and treated as having no id.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            LogUtil2.e("DeviceInfo", "getDeviceId: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            // The stored id is reused so later calls return the same value; a new one is generated
            // only when none has been saved.
            id = PrefsUtil.getString(context, "device_install_id", "");
            if (TextUtils.isEmpty(id)) {
                // A UUID with its dashes removed, giving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                PrefsUtil.putString(context, "device_install_id", id);
            }
        }
        return id;
    }

    /**
     * 当前联网的网络接口名（如 wlan0）；无网络时为空
     */
    public static String getNetworkType() {
        try {
            // Returns the first interface that is up and not loopback, in enumeration order; if
            // getNetworkInterfaces returns null, Collections.list throws and the catch returns "".
            for (java.net.NetworkInterface nif : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    return nif.getName();
                }
            }
        } catch (Exception e) {
            LogUtil2.e("DeviceInfo", "getNetworkType: " + e);
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtils.getMacAddr(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Falls back to AppConstants.versionName when the package info cannot be read.
            return AppConstants.versionName;
        }
    }

    /**
     * 国家代码（小写，如 "cn"）：SIM 卡国家，无 SIM 时为系统设置的国家
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // Example: with no SIM and a system locale of en_GB the result is "gb"; Locale.US keeps
        // the lowercasing independent of the device language.
        return (TextUtils.isEmpty(iso) ? java.util.Locale.getDefault().getCountry() : iso).toLowerCase(java.util.Locale.US);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimen cannot be found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
