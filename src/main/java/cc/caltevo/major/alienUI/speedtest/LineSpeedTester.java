/*
 * Tests VPN lines one at a time, measuring each line's download speed before and after connecting
 * through it, and reports each measurement to analytics. start calls testNextLine, which probes
 * the line host, measures the shared test URL without the VPN, stores a LineSpeedResult keyed by
 * host and then calls connectVpn. The INEControler calls back into vpnStatusChanged: status 3022
 * runs finishVpnTest, which measures again and disconnects, and status 3024 moves on to the next
 * line. lineIndex, currentLine, resultsByHost, results, running and stopRequested carry this state
 * across the callbacks. The static methods separately run server-configured probe tasks and report
 * their results.
 */
package cc.caltevo.major.alienUI.speedtest;

import android.content.Context;
import android.support.annotation.NonNull;

import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.db.DbUtils;
import cc.caltevo.major.entity.LineRuleFileState;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.entity.VpnLine;
import cc.caltevo.major.entity.VpnLineName;
import cc.caltevo.major.iniResolve.IneRule;
import cc.caltevo.major.iniResolve.IneRuleParser;
import cc.caltevo.major.iniResolve.Leaf;

import com.net.test.TaskExecCallback;
import com.net.test.TestSDK;
import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.Task;
import com.net.test.entity.TaskExecResult;
import com.net.test.entity.TraceResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;
import com.evtatix.inesdk.INECallback;
import com.evtatix.inesdk.INEControler;
import com.evtatix.inesdk.sdkEntity.ConnectParam;
import com.evtatix.inesdk.sdkEntity.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 逐条测试线路在开启VPN前后的下载速度
 */

public class LineSpeedTester implements INECallback {
    /**
     * Receives the tester's progress. onLineTesting fires once per line before measuring.
     * onResultsUpdated fires after each line's after-VPN measurement. onTestFinished receives the
     * list sorted by after-VPN speed. onError covers an empty line list, stopping while idle, bad
     * connect data and VPN start errors.
     */
    public interface SpeedTestCallback {
        /**
         * 正在测试线路
         *
         * @param lineName 线路名称
         */
        void onLineTesting(String lineName);

        /**
         * 获得测试状态
         *
         * @param results 连接线路的结果
         */
        void onResultsUpdated(List<LineSpeedResult> results);

        /**
         * 测试完成
         *
         * @param results 返回每个线路的测速结果
         */
        void onTestFinished(List<LineSpeedResult> results);

        /**
         * 测速错误
         *
         * @param msg 错误信息
         */
        void onError(String msg);
    }

    private Context context;
    private INEControler controller;
    private SpeedTestCallback callback;
    private String TAG = "AutoNetTest";

    // 待测试的VPN线路列表
    private List<VpnLine> lines;
    /**
     * Starts at -1 so the first increment in testNextLine selects index 0. It is never reset, so
     * calling start again after a full pass goes straight to onTestFinished with the earlier
     * results.
     */
    private int lineIndex = -1;
    private VpnLine currentLine;
    /**
     * Lets finishVpnTest find the result started before connecting, because only the host of
     * currentLine links the two steps.
     */
    private Map<String, LineSpeedResult> resultsByHost = new HashMap<>();

    private List<LineSpeedResult> results = new ArrayList<>();
    /**
     * Only checked when testNextLine picks the next line, so a line already in progress runs to
     * the end of its after-VPN measurement.
     */
    private boolean stopRequested = false;
    private boolean running = false;

    /**
     * The default download target. The constructor replaces it when the speed_url_2 preference
     * holds a non-empty value.
     */
    private String speedTestUrl = "http://pic64.nipic.com/file/20150409/20075253_150454101000_2.jpg";


    public LineSpeedTester(Context context, List<VpnLine> lines, INEControler controler) {
        this.context = context;
        this.lines = lines;
        this.controller = controler;

        String speedUrl2 = PrefsUtil.getString(context, "speed_url_2", "");
        if (speedUrl2 != null && speedUrl2.length() > 0) {
            speedTestUrl = speedUrl2;
        }
    }

    /**
     * 开始测试
     */
    public void start(SpeedTestCallback callback) {
        // Clears any earlier stop request. An empty or null line list leads only to onError, and
        // running stays false.
        this.callback = callback;
        stopRequested = false;

        if (lines != null && lines.size() > 0) {
            running = true;
            testNextLine();
        } else {
            if (this.callback != null) {
                this.callback.onError("没有要测试的线路");
            }
        }
    }

    public boolean isRunning() {
        return running;
    }


    /**
     * A stop request while idle is reported through onError instead of being recorded.
     */
    public void stop() {
        if (running) {
            stopRequested = true;
        } else {
            if (callback != null) {
                callback.onError("已经停止");
            }
        }
    }

    /**
     * 测试下载速度
     */
    private SpeedTestResult testDownloadSpeed(String url) {
        // Runs one download test through TestSDK with 5000 as its limit argument.
        return TestSDK.downloadTestSpeed(url, 5000L);
    }


    /**
     * Runs on whatever thread calls it, which is either the caller of start or the controller's
     * disconnect callback. Both download tests inside it run on that thread.
     */
    private void testNextLine() {

        LogUtil2.e(TAG, "VPN开启前探测");
        LogUtil2.e(TAG, "next line:" + lineIndex);
        LogUtil2.e(TAG, "lines:" + lines);

        if (lines == null || lines.size() <= 0) {
            return;
        } else {
            // Advances before the bounds check. For example, with 3 lines the fourth call brings
            // lineIndex to 3 and takes the finishing branch.
            lineIndex++;
        }

        if (lineIndex < lines.size()) {
            currentLine = lines.get(lineIndex);
            // A null entry ends the whole run at that point, and any lines after it are not
            // tested.
            if (currentLine == null) {
                running = false;
                Collections.sort(results);
                LogUtil2.e(TAG, "VPN探测结束");
                if (callback != null) {
                    callback.onTestFinished(results);
                }
                return;
            }

            // The stop check happens after the next line is taken but before it is measured, so
            // that line is skipped and the results gathered so far are delivered.
            if (stopRequested) {
                running = false;
                Collections.sort(results);
                LogUtil2.e(TAG, "VPN探测手动结束");
                if (callback != null) {
                    callback.onTestFinished(results);
                }
                return;
            }

            LogUtil2.e(TAG, "nextLine == " + lineIndex);
            if (callback != null) {
                // The display name is always taken from element 1 of the line's name list, so each
                // line must have at least two name entries.
                callback.onLineTesting(((VpnLineName) currentLine.getLineName().get(1)).getName());
            }

            // The first measurement downloads from port 61002 on the line host itself. It is
            // stored only as probeSpeed and probeUrl.
            String probeUrl = "http://" + currentLine.getHost() + ":61002/probe";
            SpeedTestResult speedTestResult = testDownloadSpeed(probeUrl);
            reportSpeedResult(0, false, speedTestResult, currentLine);
            LineSpeedResult lineSpeedResult = new LineSpeedResult(currentLine.getHost(), ((VpnLineName) currentLine.getLineName().get(1)).getName());
            lineSpeedResult.setProbeSpeed(speedTestResult.getDownloadSpeed());
            lineSpeedResult.setProbeUrl(probeUrl);
            // The map is keyed by host, so two lines on the same host map to whichever was tested
            // last.
            resultsByHost.put(currentLine.getHost(), lineSpeedResult);

            speedTestResult = testDownloadSpeed(speedTestUrl);
            lineSpeedResult.setSpeedBeforeVpn(speedTestResult.getDownloadSpeed());
            lineSpeedResult.setBeforeDownloadUrl(speedTestResult.getDownloadUrl());
            reportSpeedResult(0, false, speedTestResult, currentLine);

            // Connecting only starts here. The after-VPN step is driven later by vpnStatusChanged.
            connectVpn();
        } else {
            // Normal end after the last line: the results are sorted in descending order of
            // after-VPN speed before being handed over.
            Collections.sort(results);
            LogUtil2.e(TAG, "VPN探测结束");
            running = false;
            if (callback != null) {
                callback.onTestFinished(results);
            }
        }
    }

    /**
     * Sends one AutomaticDetectionNetwork analytics event. smart_mode is always passed as 0 from
     * this class, and isVpn separates the before and after measurements.
     */
    private void reportSpeedResult(int smartMode, boolean isVpn, SpeedTestResult speedTestResult, VpnLine vpnLine) {
        LogUtil2.e(TAG, "测速结果" + speedTestResult.toString());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("smart_mode", smartMode);
        params.put("vpn", isVpn);
        params.put("line_name", ((VpnLineName) vpnLine.getLineName().get(1)).getName());
        params.put("line", vpnLine.getHost());
        params.put("port", vpnLine.getPort());
        params.put("dns_delay", speedTestResult.getDnsDelay());
        params.put("connect_delay", speedTestResult.getConnectDelay());
        params.put("send_request_delay", speedTestResult.getSendRequestDelay());
        params.put("receive_response_delay", speedTestResult.getReceiveResponseDelay());
        params.put("first_package_delay", speedTestResult.getFirstPackageDelay());
        params.put("download_speed", speedTestResult.getDownloadSpeed());
        params.put("download_size", speedTestResult.getDownloadSize());
        params.put("download_url", speedTestResult.getDownloadUrl());
        params.put("download_speed_hight", speedTestResult.getDownloadSpeedHight());
        params.put("download_speed_low", speedTestResult.getDownloadSpeedLow());

        AnalyticsUtil.track(context, "AutomaticDetectionNetwork", params);
    }

    /**
     * Builds the connect parameters for currentLine only and asks the controller to connect,
     * passing this object as the status callback.
     */
    private void connectVpn() {

        ConnectParam connectParam = LoginUtil.getConnectParam(context);
        // An invalid stored parameter set triggers one refresh through ServiceClient, after which
        // the stored value is read again.
        if (!LoginUtil.isValidConnectParam(connectParam)) {
            ServiceClient sc = new ServiceClient();
            sc.refreshConnectParam(context);
            connectParam = LoginUtil.getConnectParam(context);
        }

        if (LoginUtil.isValidConnectParam(connectParam)) {
            String ruleFile = loadRuleFile(context, currentLine, controller);

            List<VpnLine> lineList = new ArrayList<VpnLine>();
            lineList.add(currentLine);
            // Restricts the connection to the single line under test.
            List<Line> sdkLines = PrefsUtil.toSdkLines(context, lineList);

            // In smart mode the check period comes from the lineSpeedCheckPeriod preference,
            // falling back to AppConstants.speedCheckIntervalSeconds.
            if (LoginUtil.isSmartMode(context)) {
                int checkPeriod = PrefsUtil.getInt(context, "lineSpeedCheckPeriod", AppConstants.speedCheckIntervalSeconds);
                connectParam.setSmart(true);
                connectParam.setSmartTime(checkPeriod);
            } else {
                connectParam.setSmart(false);
            }
            connectParam.setLines(sdkLines);

            if (currentLine != null) {
                if ("WS".equalsIgnoreCase(currentLine.getProvider())) {
                }

                // The connect address is the tested line's own host and port.
                connectParam.setIp(currentLine.getHost());
                connectParam.setPort(currentLine.getPort());
            } else {
                connectParam.setIp(sdkLines.get(0).getHost());
                connectParam.setPort(sdkLines.get(0).getPort());
            }

            connectParam.setFlowLimit(999999999L);
            connectParam.setFlowCurrent(0L);

            // These DNS defaults stay in effect unless the parsed rule file has a DNS leaf. By
            // default both DNS and UDP go over TCP.
            String dnsIp = "8.8.8.8", dnsType = "normaldns";
            boolean badDns = true;
            IneRule rule = IneRuleParser.parse(ruleFile);
            if (rule != null) {
                Leaf leaf = rule.getLeaf(IneRule.DNS);
                if (leaf != null) {
                    dnsIp = leaf.getDns();
                    dnsType = leaf.getDnsType();
                    badDns = leaf.isOverTcp();
                }
            }
            LogUtil2.e(TAG, dnsIp + "  " + dnsType + "  " + badDns);
            // The one flag from the rule's DNS leaf controls both DNS over TCP and UDP over TCP.
            connectParam.setDnsOverTcp(badDns);
            connectParam.setUdpOverTcp(badDns);
            connectParam.setDns(dnsIp);
            connectParam.setDnsType(dnsType);

            controller.connect(context, connectParam, 1, "飞梭", 0, AlienMainActivity.class.getName(), "为保证连接稳定性，建议保持通知栏常驻", "飞梭正在为你加速", "vpn", this);
        } else {
            // Without valid connect data the run stops with an error, and onTestFinished is not
            // called.
            running = false;
            if (callback != null) {
                callback.onError("数据异常，请重新登录您的账号！");
            }
        }
    }

    /**
     * Called on connection status 3022. It measures the same URL as the before-VPN step, so the
     * two speeds can be compared.
     */
    private void finishVpnTest() {
        SpeedTestResult speedTestResult = testDownloadSpeed(speedTestUrl);

        LineSpeedResult lineSpeedResult = resultsByHost.get(currentLine.getHost());
        if (lineSpeedResult != null) {
            lineSpeedResult.setAfterDownloadUrl(speedTestResult.getDownloadUrl());
            lineSpeedResult.setSpeedAfterVpn(speedTestResult.getDownloadSpeed());
        }
        // Added to results even when the host lookup fails, in which case a null entry is added.
        results.add(lineSpeedResult);

        // Disconnecting leads to status 3024, which makes vpnStatusChanged start the next line.
        controller.disconnect(context);
        reportSpeedResult(0, true, speedTestResult, currentLine);
        if (callback != null) {
            callback.onResultsUpdated(results);
        }
    }

    @Override
    public void bindServiceBack(boolean b) {

    }

    /**
     * Only the two listed status codes drive the test. All other statuses are only logged.
     */
    @Override
    public void vpnStatusChanged(int status, String info) {
        LogUtil2.e(TAG, status + "vpnStatusChanged  " + info);
        // 3022：VPN已连接，测开启后速度
        if (status == 3022) {
            finishVpnTest();
        }

        // 3024：VPN已断开，测下一条线路
        if (status == 3024) {
            testNextLine();
        }
    }

    /**
     * A start failure ends the run with onError, and the partial results are not delivered through
     * onTestFinished.
     */
    @Override
    public void vpnStartError(int i, String s) {
        running = false;
        if (callback != null) {
            callback.onError(s + "  " + i);
        }
    }

    @Override
    public void proxyServerStatusChanged(int i, String s) {

    }

    @Override
    public void currentRate(String s, String s1) {

    }

    @Override
    public void currentTotalTrafficData(long l, long l1) {

    }

    /**
     * Returns the cached rule text stored for the line's rule URL, or null when none is stored.
     * The URL and filter setup depend on smart mode. In smart mode the app filter is set to send
     * everything through the proxy. Otherwise the app filter is cleared and the rule file itself
     * sends everything through the proxy.
     */
    public String loadRuleFile(Context context, VpnLine vpnLine, INEControler controler) {
        String ruleFile = null;

        DbUtils dbUtils = new DbUtils(context, AppConstants.databasePathFormat);
        if (LoginUtil.isSmartMode(context)) {
            LineRuleFileState lineRuleFileState = dbUtils.getLineRuleFile(vpnLine.getRuleUrl());
            if (lineRuleFileState != null) {
                ruleFile = lineRuleFileState.getRuleFile();
            }

            controler.setAppFilterRule("[Rule]\nFINAL,PROXY");
        } else {
            LineRuleFileState lineRuleFileState = dbUtils.getLineRuleFile(vpnLine.getDefaultRuleUrl());
            if (lineRuleFileState != null) {
                ruleFile = lineRuleFileState.getRuleFile();
            }

            controler.setAppFilterRule("");
            controler.setRuleFile("[Rule]\nFINAL,PROXY");
        }
        return ruleFile;
    }

    /**
     * Catches any Exception from the probe run and logs it, so a malformed task configuration does
     * not propagate to the caller.
     */
    public static void startProbeTest(Context context) {
        try {
            runNetworkProbe(context);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil2.e("testTask", ex.toString());
        }
    }

    /**
     * Reads a task list as JSON from the speed_url preference and runs it through TestSDK. Each
     * result callback sends one NetworkProbeTask analytics event. Nothing runs when the preference
     * is empty, fails to parse, or holds no tasks.
     */
    public static void runNetworkProbe(final Context context) {
        LogUtil2.e("probTest-->", "====0======1=======");
        String jsonUrls = PrefsUtil.getString(context, "speed_url", "");
        LogUtil2.e("probTest-->", "====0=======2======");
        if (jsonUrls != null && jsonUrls.length() > 0) {
            LogUtil2.e("probTest-->", "====0======3=======");
            ServiceData data = JsonUtils.fromJson2(jsonUrls, ServiceData.class);
            LogUtil2.e("probTest-->", "====0=======4======");
            if (data != null && data.getFields() != null) {
                LogUtil2.e("probTest-->", "====0=====5========");
                List<Task> taskList = data.getFields().getTask();
                // The first task's country-code list gets "cn" added in place before the tasks are
                // handed to TestSDK.
                if (taskList != null && taskList.size() > 0) {
                    (taskList.get(0)).getISOCountryCode().add("cn");
                    Task[] tasks = new Task[taskList.size()];
                    LogUtil2.e("probTest-->", "====0======6=======");
                    // Each result callback starts from buildProbeParams and adds the fields for
                    // its result type. The device-info and ending callbacks send nothing.
                    TestSDK.task(context, taskList.toArray(tasks), new TaskExecCallback() {
                        @Override
                        public void deviceInfoBack(int i, String s, Map<String, Object> map) {

                        }

                        @Override
                        public void pingBack(int taskId, PingResult pingResult) {
                            Map<String, Object> params = buildProbeParams(taskId, pingResult.getTaskType(), context);
                            params.put("domain", pingResult.getDomain());
                            params.put("consum", pingResult.getConsum());
                            LogUtil2.e("probTest-->", "taskId=" + taskId + "  " + params.toString());

                            AnalyticsUtil.track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void traceBack(int taskId, TraceResult traceResult) {
                            Map<String, Object> params = buildProbeParams(taskId, traceResult.getTaskType(), context);
                            params.put("domain", traceResult.getDomain());
                            params.put("trace_route", traceResult.getTraceRoute());
                            LogUtil2.e("probTest-->", "taskId=" + taskId + "  " + params.toString());

                            AnalyticsUtil.track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void nsLookUpBack(int taskId, NsLookUpResult nsLookUpResult) {
                            Map<String, Object> params = buildProbeParams(taskId, nsLookUpResult.getTaskType(), context);
                            params.put("domain", nsLookUpResult.getDomain());
                            params.put("local_ip", nsLookUpResult.getLocalIp());
                            params.put("dns", nsLookUpResult.getDns());
                            params.put("ip", nsLookUpResult.getIp());
                            params.put("consum", nsLookUpResult.getConsum());
                            LogUtil2.e("probTest-->", "taskId=" + taskId + "  " + params.toString());

                            AnalyticsUtil.track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void downloadBack(int taskId, SpeedTestResult speedTestResult) {
                            Map<String, Object> params = buildProbeParams(taskId, speedTestResult.getTaskType(), context);
                            params.put("dns_delay", speedTestResult.getDnsDelay());
                            params.put("connect_delay", speedTestResult.getConnectDelay());
                            params.put("send_request_delay", speedTestResult.getSendRequestDelay());
                            params.put("receive_response_delay", speedTestResult.getReceiveResponseDelay());
                            params.put("first_package_delay", speedTestResult.getFirstPackageDelay());
                            params.put("download_speed", speedTestResult.getDownloadSpeed());
                            params.put("download_size", speedTestResult.getDownloadSize());
                            params.put("download_url", speedTestResult.getDownloadUrl());
                            params.put("download_speed_hight", speedTestResult.getDownloadSpeedHight());
                            params.put("download_speed_low", speedTestResult.getDownloadSpeedLow());
                            LogUtil2.e("probTest-->", "taskId=" + taskId + "  " + params.toString());

                            AnalyticsUtil.track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void webTestBack(int taskId, WebPageTestResult webPageTestResult) {
                            Map<String, Object> params = buildProbeParams(taskId, webPageTestResult.getTaskType(), context);
                            params.put("dns_delay", webPageTestResult.getDnsDelay());
                            params.put("connect_delay", webPageTestResult.getConnectDelay());
                            params.put("first_package_delay", webPageTestResult.getFirstPackageDelay());
                            params.put("receive_response_delay", webPageTestResult.getReceiveResponseDelay());
                            params.put("send_request_delay", webPageTestResult.getSendRequestDelay());
                            params.put("url", webPageTestResult.getUrl());
                            params.put("page_open_delay", webPageTestResult.getPageOpenDelay());
                            params.put("first_screen_delay", webPageTestResult.getFirstScreenDelay());
                            LogUtil2.e("probTest-->", "taskId=" + taskId + "  " + params.toString());

                            AnalyticsUtil.track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void videoTestBack(int taskId, VideoTestResult videoTestResult) {
                            Map<String, Object> params = buildProbeParams(taskId, videoTestResult.getTaskType(), context);
                            params.put("url", videoTestResult.getUrl());
                            params.put("dns_delay", videoTestResult.getDnsDelay());
                            params.put("connect_delay", videoTestResult.getConnectDelay());
                            params.put("download_size", videoTestResult.getVideoSize());
                            params.put("first_package_delay", videoTestResult.getFirstPackageDelay());
                            params.put("receive_response_delay", videoTestResult.getReceiveResponseDelay());
                            params.put("send_request_delay", videoTestResult.getSendRequestDelay());
                            params.put("download_speed_hight", videoTestResult.getDownloadSpeedHight());
                            params.put("download_speed_low", videoTestResult.getDownloadSpeedLow());
                            params.put("download_speed", videoTestResult.getDownloadSpeed());
                            params.put("url", videoTestResult.getUrl());
                            LogUtil2.e("probTest-->", "taskId=" + taskId + "  " + params.toString());

                            AnalyticsUtil.track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void testEndingBack(List<TaskExecResult> list) {

                        }
                    });


                } else {
                    LogUtil2.e("probTest-->", "测试任务列表为空");
                }
            }
        }
    }

    @NonNull
    private static Map<String, Object> buildProbeParams(int taskId, String taskType, Context context) {
        int ineState = INEControler.getInstance(context).getINEState();
        boolean isVpn = ineState == 1 || ineState == 2;

        Map<String, Object> params = new HashMap<String, Object>(16);
        params.put("task_id", taskId);
        params.put("task_type", taskType);
        params.put("vpn", isVpn);
        // Line details are added only when connected and a current line is stored. Here smart_mode
        // is the real boolean setting, unlike the constant 0 sent by reportSpeedResult.
        if (isVpn) {
            VpnLine vpnLine = PrefsUtil.getCurrentLine(context);
            if (vpnLine != null) {
                params.put("smart_mode", LoginUtil.isSmartMode(context));
                params.put("line_name", ((VpnLineName) vpnLine.getLineName().get(1)).getName());
                params.put("line", vpnLine.getHost());
                params.put("port", vpnLine.getPort());
            }
        }
        return params;
    }
}
