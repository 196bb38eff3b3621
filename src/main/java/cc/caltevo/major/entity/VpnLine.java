/*
 * Line record whose identity is host plus port alone. Lists and hash sets treat two lines at the
 * same address as one, even when names, delays or modes differ.
 */
package cc.caltevo.major.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * VPN 线路。以 host 与 port 判断是否为同一线路；client 开头的字段为本地测速、分组信息
 */
@Getter
@Setter
public class VpnLine {
    private String os;
    private int abroad;
    private int groupId;
    private int mode;
    private String host;
    private int port;
    private long delay;
    private int auto;
    private String nation;
    private String provider;
    private String ruleUrl;
    private String defaultRuleUrl;
    private List<VpnLineName> lineName;
    private int defaultOrder;
    private String clientGroupImgUrlZ;
    private String clientTestSpeed;
    private int clientSignal;

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null host into "null", so two null-host lines on the same port
        // compare equal and no NullPointerException occurs.
        return o instanceof VpnLine && port == ((VpnLine) o).port && String.valueOf(host).equals(String.valueOf(((VpnLine) o).host));
    }

    @Override
    public int hashCode() {
        // Uses the same host and port as equals, so equal lines land in the same hash bucket.
        return String.valueOf(host).hashCode() * 31 + port;
    }
}
