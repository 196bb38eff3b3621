// Stand-in for the VPN SDK's line entity: a server the tunnel can use.
package com.evtatix.inesdk.sdkEntity;

public class Line {
    private final String host;
    private final int port;

    public Line(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
