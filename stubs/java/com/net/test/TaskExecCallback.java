// Replacement for the network-test SDK: the callbacks of TestSDK.task, one per task type.
package com.net.test;

import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.TaskExecResult;
import com.net.test.entity.TraceResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.util.List;
import java.util.Map;

public interface TaskExecCallback {
    void deviceInfoBack(int code, String msg, Map<String, Object> info);

    void pingBack(int taskId, PingResult result);

    void traceBack(int taskId, TraceResult result);

    void nsLookUpBack(int taskId, NsLookUpResult result);

    void downloadBack(int taskId, SpeedTestResult result);

    void webTestBack(int taskId, WebPageTestResult result);

    void videoTestBack(int taskId, VideoTestResult result);

    void testEndingBack(List<TaskExecResult> results);
}
