// Stand-in for the VPN SDK's controller: a plain stand-in for the device's VPN tunnel. It keeps the
// tunnel state that getINEState() reports (0 idle, 1 connecting, 2 connected) and answers on the
// callback given to connect, from a thread of its own: 3022 once connected, 3024 once disconnected.
// A connect without an authority, lines or server fails with vpnStartError.
package com.evtatix.inesdk;

import android.content.Context;

import com.evtatix.inesdk.sdkEntity.ConnectParam;

public class INEControler {
    private static INEControler instance;
    private volatile int state;
    private INECallback callback;
    private ConnectParam param;
    private String appFilterRule = "";
    private String ruleFile = "";

    public static synchronized INEControler getInstance(Context context) {
        if (instance == null) {
            instance = new INEControler();
        }
        return instance;
    }

    public void switchLog(boolean on) {
    }

    public int getINEState() {
        return state;
    }

    /** The tunnel's server while connected, else null. */
    public ConnectParam getConnectParam() {
        return state == 2 ? param : null;
    }

    public void setAppFilterRule(String rule) {
        appFilterRule = rule;
    }

    public void setRuleFile(String rule) {
        ruleFile = rule;
    }

    public synchronized void connect(Context context, final ConnectParam connectParam, int mode, String appName, int icon,
                                     String activityClassName, String notificationText, String notificationTitle,
                                     String channelId, final INECallback cb) {
        callback = cb;
        if (connectParam == null || connectParam.getAuthority() == null || connectParam.getLines() == null
                || connectParam.getLines().isEmpty() || connectParam.getIp() == null) {
            new Thread(() -> cb.vpnStartError(3021, "bad connect parameters")).start();
            return;
        }
        param = connectParam;
        state = 1;
        new Thread(() -> {
            state = 2;
            cb.bindServiceBack(true);
            cb.vpnStatusChanged(3022, "connected " + connectParam.getIp() + ":" + connectParam.getPort());
        }).start();
    }

    public synchronized void disconnect(Context context) {
        final INECallback cb = callback;
        state = 0;
        param = null;
        if (cb != null) {
            new Thread(() -> cb.vpnStatusChanged(3024, "disconnected")).start();
        }
    }
}
