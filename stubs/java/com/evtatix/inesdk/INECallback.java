// Stand-in for the VPN SDK's callback interface (status 3022 connected, 3024 disconnected).
package com.evtatix.inesdk;

public interface INECallback {
    void bindServiceBack(boolean bound);

    void vpnStatusChanged(int status, String info);

    void vpnStartError(int code, String msg);

    void proxyServerStatusChanged(int status, String info);

    void currentRate(String up, String down);

    void currentTotalTrafficData(long up, long down);
}
