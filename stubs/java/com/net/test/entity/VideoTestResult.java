// Replacement for the network-test SDK: a video download, measured as a timed download.
package com.net.test.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VideoTestResult extends TaskExecResult {
    private String url;
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long receiveResponseDelay;
    private long firstPackageDelay;
    private long videoSize;
    private double downloadSpeed;
    private double downloadSpeedHight;
    private double downloadSpeedLow;
}
