// Replacement for the network-test SDK: a page load (first screen: the first body bytes; page: all).
package com.net.test.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WebPageTestResult extends TaskExecResult {
    private String url;
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long receiveResponseDelay;
    private long firstPackageDelay;
    private long pageOpenDelay;
    private long firstScreenDelay;
}
