/*
 * Provides all access to the app's default SharedPreferences, along with helpers built on top of
 * it: language, VIP flag, current line, rating timing, input setup, and the native encode and
 * decode calls. Each getter reads through prefs with a default supplied by the caller. Each writer
 * uses apply, so a write is visible in memory at once and reaches disk asynchronously. The
 * language setting is read two ways, by getLanguage for the lang request parameter and by
 * applyLanguage for resources; both treat "auto" or empty as following the system.
 */
package cc.caltevo.major.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;

import cc.caltevo.major.entity.VpnLine;

import com.evtatix.encryption.jni.JNI;
import com.evtatix.inesdk.sdkEntity.Line;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地配置及请求/响应的编码
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // Using the application context means every caller shares the same default file, whatever
        // context it passes in.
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

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    /**
     * Removes all given keys in one edit; keys that are not stored are simply ignored.
     */
    public static void remove(Context context, String... keys) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * 请求参数 lang：设置的语言，"auto" 或未设置时为系统语言
     */
    public static String getLanguage(Context context) {
        String language = getString(context, "language", "auto");
        // Example: a stored "auto" on a French system gives "fr"; a stored "tw" is returned as
        // "tw", whereas applyLanguage maps it to a locale.
        return TextUtils.isEmpty(language) || "auto".equalsIgnoreCase(language) ? Locale.getDefault().getLanguage() : language;
    }

    public static void markVip(Context context) {
        // Only ever writes true; clearing is done by removing the key, as LoginUtil.saveUserInfo
        // does.
        prefs(context).edit().putBoolean(AppConstants.userIsVipKey, true).apply();
    }

    /**
     * 清除本地 VIP 商品缓存
     */
    public static void clearVipCache(Context context) {
        remove(context, AppConstants.localVipGoodsKey, AppConstants.lastTimeLocalVipGoodsKey, AppConstants.vipGoodsCategoryInfoKey);
    }

    /**
     * 保存最近一次登录成功的 userId（退出登录后仍保留）
     */
    public static void saveLoggedInUserId(Context context) {
        putLong(context, AppConstants.loginUserIdKey, UserSession.getInstance().getUserId(context));
    }

    /**
     * 支付资源（Google 公钥）超过一天需要更新
     */
    public static boolean isExpired(long lastTime) {
        // With lastTime 0, meaning never saved, the difference is far over one day, so the result
        // is expired.
        return System.currentTimeMillis() - lastTime > AppConstants.oneDayMillis;
    }

    /**
     * 显示服务器返回的提示；为空时显示通用错误
     */
    public static void showMessage(Context context, String msg) {
        ToastUtil.show(context, TextUtils.isEmpty(msg) ? context.getString(cc.caltevo.major.R.string.common_bad_server) : msg);
    }

    /**
     * 购买成功后是否请求评分：从未评分，或评分低于 4 星且已过 30 天
     */
    public static boolean shouldShowPraise(Context context) {
        long last = getLong(context, AppConstants.PraiseUsageKeys.lastPraiseTimeKey, 0);
        int level = getInt(context, AppConstants.PraiseUsageKeys.lastPraiseLevelKey, 0);
        // The level default of 0 counts as below 4. Example: a 3-star rating 31 days ago asks
        // again, while a 4- or 5-star rating never asks again.
        return last == 0 || (level < 4 && System.currentTimeMillis() - last > 30 * AppConstants.oneDayMillis);
    }

    /**
     * 当前选择的线路；未选择时为一条空线路，不为 null
     */
    public static VpnLine getCurrentLine(Context context) {
        VpnLine line = JsonUtils.fromJson2(getString(context, AppConstants.selectedLineObjKey, ""), VpnLine.class);
        // A null result from fromJson2 becomes a new empty VpnLine, so callers need no null check.
        return line == null ? new VpnLine() : line;
    }

    /**
     * 选择线路（取消"最快线路"分组的选择）
     */
    public static void saveCurrentLine(Context context, VpnLine line) {
        // The line object, its host and the removal of the fastest-group name are written in one
        // editor and applied together.
        prefs(context).edit().putString(AppConstants.selectedLineObjKey, JsonUtils.toJson2(line))
                .putString(AppConstants.selectedLineHostKey, line.getHost()).remove(AppConstants.autoGroupNameKey).apply();
    }

    public static List<Line> toSdkLines(Context context, List<VpnLine> lines) {
        List<Line> sdkLines = new ArrayList<>();
        // Copies only host and port into each SDK Line, keeping the input order.
        for (VpnLine line : lines) {
            sdkLines.add(new Line(line.getHost(), line.getPort()));
        }
        return sdkLines;
    }

    /**
     * 应用设置的语言（"auto" 或未设置时跟随系统）到应用与该界面
     */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Activity activity) {
        String language = getString(activity, "language", "auto");
        // Example: "tw" gives Traditional Chinese, "zh" Simplified Chinese and "fr" new
        // Locale("fr"); "auto" reads Resources.getSystem, so an earlier setDefault does not carry
        // over.
        Locale locale = TextUtils.isEmpty(language) || "auto".equalsIgnoreCase(language) ? Resources.getSystem().getConfiguration().locale
                : "tw".equalsIgnoreCase(language) ? Locale.TRADITIONAL_CHINESE
                : "zh".equalsIgnoreCase(language) ? Locale.SIMPLIFIED_CHINESE : new Locale(language);
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either one use the chosen locale.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * 输入法弹出时调整窗口大小，输入框不被遮挡
     */
    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    /**
     * 密码输入框：最多 50 个字符，不能输入空格
     */
    public static void setupPasswordInput(EditText editText) {
        // The length filter runs first, then the second filter strips spaces from inserted text;
        // returning null keeps the input unchanged, so pasting "ab cd" inserts "abcd".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().contains(" ") ? source.toString().replace(" ", "") : null;
            }
        }});
    }

    public static String encodeRequest(String json, boolean gzip, int flag) {
        return JNI.getInstance().getEncrypt(json, gzip, flag);
    }

    public static String decodeResponse(String body, boolean gzip, int flag) {
        return JNI.getInstance().getDecrypt(body, gzip, flag);
    }

    /**
     * encode and decode both pass flag 1; savePayResource stores the Google key through encode
     * with gzip set to false.
     */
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
