package cc.caltevo.major.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtatix.encryption.jni.JNI;

/**
 * 本地配置及请求/响应的编码
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String encodeRequest(String json, boolean gzip, int flag) {
        return JNI.getInstance().getEncrypt(json, gzip, flag);
    }

    public static String decodeResponse(String body, boolean gzip, int flag) {
        return JNI.getInstance().getDecrypt(body, gzip, flag);
    }

    public static String encode(String value, boolean gzip) {
        return encodeRequest(value, gzip, 1);
    }

    /**
     * null 原样返回
     */
    public static String decode(String value, boolean gzip) {
        return value == null ? null : decodeResponse(value, gzip, 1);
    }
}
