// Replacement for the network-test SDK: a trace route (the hops, one per line).
package com.net.test.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TraceResult extends TaskExecResult {
    private String domain;
    private String traceRoute;
}
