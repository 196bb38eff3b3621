// Stand-in for the VPN SDK's connect parameters: the authority, the lines and the tunnel settings.
package com.evtatix.inesdk.sdkEntity;

import java.util.List;

public class ConnectParam {
    private String authority;
    private List<Line> lines;
    private String ip;
    private int port;
    private boolean smart;
    private int smartTime;
    private long flowLimit;
    private long flowCurrent;
    private boolean dnsOverTcp;
    private boolean udpOverTcp;
    private String dns;
    private String dnsType;

    public String getAuthority() { return authority; }
    public void setAuthority(String authority) { this.authority = authority; }
    public List<Line> getLines() { return lines; }
    public void setLines(List<Line> lines) { this.lines = lines; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public void setSmart(boolean smart) { this.smart = smart; }
    public void setSmartTime(int smartTime) { this.smartTime = smartTime; }
    public void setFlowLimit(long flowLimit) { this.flowLimit = flowLimit; }
    public void setFlowCurrent(long flowCurrent) { this.flowCurrent = flowCurrent; }
    public void setDnsOverTcp(boolean dnsOverTcp) { this.dnsOverTcp = dnsOverTcp; }
    public void setUdpOverTcp(boolean udpOverTcp) { this.udpOverTcp = udpOverTcp; }
    public void setDns(String dns) { this.dns = dns; }
    public void setDnsType(String dnsType) { this.dnsType = dnsType; }
}
