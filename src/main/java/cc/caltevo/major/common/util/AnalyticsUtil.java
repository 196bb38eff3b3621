/*
 * Sends each event to SensorsDataAPI and MobclickAgent with the same name and parameters. It also
 * links the signed-in user id to both libraries and to AppsFlyerLib. onLogin and trackRegister are
 * wrappers that call track with an empty map.
 */
package cc.caltevo.major.common.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import cc.caltevo.major.entity.VpnLineName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计事件：神策与友盟
 */
public class AnalyticsUtil {

    public static void track(Context context, String event, Map<String, Object> params) {
        // Sensors takes a JSONObject built from the map, while Umeng receives string values, so
        // each value goes through String.valueOf and a null becomes "null".
        SensorsDataAPI.sharedInstance(context).track(event, new JSONObject(params));
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        MobclickAgent.onEvent(context, event, values);
    }

    public static void onLogin(Context context) {
        track(context, "Login", new HashMap<String, Object>());
    }

    public static void trackRegister(Context context) {
        track(context, "Register", new HashMap<String, Object>());
    }

    /**
     * 以 userId 登录统计；未登录（0）时不做处理
     */
    public static void login(Context context, long userId) {
        // Zero or negative ids are ignored, so no sign-in is recorded without a real user id.
        if (userId > 0) {
            SensorsDataAPI.sharedInstance(context).login(String.valueOf(userId));
            MobclickAgent.onProfileSignIn(String.valueOf(userId));
        }
    }

    /**
     * 线路各语言名称（统计字段 line_name）
     */
    public static String encodeName(List<VpnLineName> names) {
        // Serialised as JSON, so the names in every language fit into one string field.
        return JsonUtils.toJson2(names);
    }

    public static void updateThirdPartyData(Context context) {
        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(UserSession.getInstance().getUserId(context)));
    }
}
