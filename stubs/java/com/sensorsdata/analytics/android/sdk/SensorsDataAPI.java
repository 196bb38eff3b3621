// Stand-in for the Sensors analytics SDK (no served build has the calls the app makes). It keeps the
// events the app tracks in memory, with their properties, and sends nothing.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SensorsDataAPI {
    public enum DebugMode { DEBUG_OFF }

    public enum AutoTrackEventType { APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK }

    private static final SensorsDataAPI instance = new SensorsDataAPI();
    /** Each tracked event as "name properties". */
    public final List<String> events = new ArrayList<>();
    private String loginId;

    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, String configureUrl, DebugMode debugMode) {
        return instance;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return instance;
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void track(String eventName, JSONObject properties) {
        events.add(eventName + " " + properties);
    }

    public void trackTimerBegin(String eventName) {
    }

    public void trackTimerEnd(String eventName, JSONObject properties) {
        track(eventName, properties);
    }
}
