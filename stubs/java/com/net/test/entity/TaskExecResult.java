// Replacement for the network-test SDK: the result of one task.
package com.net.test.entity;

import lombok.Getter;

@Getter
@lombok.Setter
public class TaskExecResult {
    protected String taskType;
}
