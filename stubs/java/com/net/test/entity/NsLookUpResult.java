// Replacement for the network-test SDK: a name lookup (device address, DNS server, answers, ms).
package com.net.test.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NsLookUpResult extends TaskExecResult {
    private String domain;
    private String localIp;
    private String dns;
    private String ip;
    private long consum;
}
