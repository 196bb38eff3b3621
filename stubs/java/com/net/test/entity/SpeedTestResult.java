// Replacement for the network-test SDK: a timed download. Delays in ms: DNS, TCP connect, request
// write, request to first byte, start to first byte; speeds in KB/s: average, highest and lowest
// over 200 ms intervals.
package com.net.test.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SpeedTestResult extends TaskExecResult {
    private String downloadUrl;
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long receiveResponseDelay;
    private long firstPackageDelay;
    private long downloadSize;
    private double downloadSpeed;
    private double downloadSpeedHight;
    private double downloadSpeedLow;
    /** Whole transfer, in ms. */
    private long totalTime;
}
