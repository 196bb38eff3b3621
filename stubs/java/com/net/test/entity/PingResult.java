// Replacement for the network-test SDK: a ping (round trip in ms, -1 when unreachable).
package com.net.test.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PingResult extends TaskExecResult {
    private String domain;
    private long consum;
}
