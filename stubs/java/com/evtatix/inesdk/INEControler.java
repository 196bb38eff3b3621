// Stand-in for the VPN SDK's controller: a plain stand-in for the device's VPN tunnel. It keeps the
// tunnel state that getINEState() reports (0 idle, 1 connecting, 2 connected).
package com.evtatix.inesdk;

import android.content.Context;

public class INEControler {
    private static INEControler instance;
    private int state;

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

    public void disconnect(Context context) {
        state = 0;
    }
}
