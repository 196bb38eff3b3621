package cc.caltevo.major.common.util;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计事件
 */
public class AnalyticsUtil {

    public static void onEvent(Context context, String event, Map<String, Object> params) {
        SensorsDataAPI.sharedInstance(context).track(event, new JSONObject(params));
    }
}
