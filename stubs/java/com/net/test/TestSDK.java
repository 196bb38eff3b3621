// Replacement for the network-test SDK: it measures for real. ICMPPing and tcpPing give a round trip
// in ms (-1 when unreachable); downloadTestSpeed times an HTTP download; task runs the probe tasks
// for this device's country on a thread of its own and reports each through the callback.
package com.net.test;

import android.content.Context;

import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.Task;
import com.net.test.entity.TaskExecResult;
import com.net.test.entity.TraceResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TestSDK {
    private static final int TIMEOUT_MS = 3000;

    public static long ICMPPing(String host) {
        try {
            long start = System.nanoTime();
            boolean reached = InetAddress.getByName(host).isReachable(TIMEOUT_MS);
            return reached ? TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static long tcpPing(String url, long timeoutMs) {
        try (Socket socket = new Socket()) {
            URL u = new URL(url);
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(u.getHost(), u.getPort() > 0 ? u.getPort() : 80), (int) timeoutMs);
            return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Never null: a failed download gives zeros with the URL set. */
    public static SpeedTestResult downloadTestSpeed(String url, long durationMs) {
        SpeedTestResult result = new SpeedTestResult();
        result.setDownloadUrl(url);
        fetch(url, durationMs, result);
        return result;
    }

    /** Fills the result; returns the time to the first body byte in ms, or -1. */
    private static long fetch(String url, long durationMs, SpeedTestResult r) {
        r.setTaskType("download");
        try {
            URL u = new URL(url);
            if (!"http".equals(u.getProtocol())) {
                return -1;
            }
            long t0 = System.nanoTime();
            InetAddress address = InetAddress.getByName(u.getHost());
            long t1 = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, u.getPort() > 0 ? u.getPort() : 80), TIMEOUT_MS);
                socket.setSoTimeout(TIMEOUT_MS);
                long t2 = System.nanoTime();
                OutputStream out = socket.getOutputStream();
                String path = u.getFile().isEmpty() ? "/" : u.getFile();
                out.write(("GET " + path + " HTTP/1.0\r\nHost: " + u.getHost() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                long t3 = System.nanoTime();
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[16384];
                int n = in.read(buf);
                long t4 = System.nanoTime();
                r.setDnsDelay(ms(t1 - t0));
                r.setConnectDelay(ms(t2 - t1));
                r.setSendRequestDelay(ms(t3 - t2));
                r.setReceiveResponseDelay(ms(t4 - t3));
                r.setFirstPackageDelay(ms(t4 - t0));
                long total = 0, interval = 0, intervalStart = t4, end = t4 + TimeUnit.MILLISECONDS.toNanos(durationMs);
                double high = 0, low = Double.MAX_VALUE;
                while (n > 0) {
                    total += n;
                    interval += n;
                    long now = System.nanoTime();
                    if (now - intervalStart >= TimeUnit.MILLISECONDS.toNanos(200)) {
                        double speed = kbPerSecond(interval, now - intervalStart);
                        high = Math.max(high, speed);
                        low = Math.min(low, speed);
                        interval = 0;
                        intervalStart = now;
                    }
                    if (now > end) {
                        break;
                    }
                    n = in.read(buf);
                }
                long t5 = System.nanoTime();
                double average = kbPerSecond(total, t5 - t4);
                r.setDownloadSize(total);
                r.setDownloadSpeed(average);
                r.setDownloadSpeedHight(Math.max(high, average));
                r.setDownloadSpeedLow(low == Double.MAX_VALUE ? average : low);
                r.setTotalTime(ms(t5 - t0));
                return ms(t4 - t0);
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private static long ms(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    private static double kbPerSecond(long bytes, long nanos) {
        return nanos <= 0 ? 0 : Math.round(bytes / 1024.0 / (nanos / 1e9) * 100) / 100.0;
    }

    public static void task(Context context, final Task[] tasks, final TaskExecCallback callback) {
        new Thread(() -> {
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            Map<String, Object> info = new HashMap<>();
            info.put("country", country);
            callback.deviceInfoBack(1, "", info);
            List<TaskExecResult> results = new ArrayList<>();
            for (Task task : tasks) {
                if (!task.getISOCountryCode().isEmpty() && !task.getISOCountryCode().contains(country)) {
                    continue;
                }
                results.add(run(task, callback));
            }
            callback.testEndingBack(results);
        }).start();
    }

    private static TaskExecResult run(Task task, TaskExecCallback callback) {
        String target = task.getTarget();
        switch (task.getType()) {
            case "ping": {
                PingResult r = new PingResult();
                r.setTaskType(task.getType());
                r.setDomain(target);
                r.setConsum(ICMPPing(target));
                callback.pingBack(task.getId(), r);
                return r;
            }
            case "trace": {
                TraceResult r = new TraceResult();
                r.setTaskType(task.getType());
                r.setDomain(target);
                r.setTraceRoute(traceRoute(target));
                callback.traceBack(task.getId(), r);
                return r;
            }
            case "nslookup": {
                NsLookUpResult r = new NsLookUpResult();
                r.setTaskType(task.getType());
                r.setDomain(target);
                r.setLocalIp(localIp());
                r.setDns(dnsServer());
                long start = System.nanoTime();
                try {
                    List<String> ips = new ArrayList<>();
                    for (InetAddress a : InetAddress.getAllByName(target)) {
                        ips.add(a.getHostAddress());
                    }
                    r.setIp(String.join(",", ips));
                    r.setConsum(ms(System.nanoTime() - start));
                } catch (Exception e) {
                    r.setIp("");
                    r.setConsum(-1);
                }
                callback.nsLookUpBack(task.getId(), r);
                return r;
            }
            case "web": {
                SpeedTestResult s = new SpeedTestResult();
                WebPageTestResult r = new WebPageTestResult();
                r.setTaskType(task.getType());
                r.setUrl(target);
                r.setFirstScreenDelay(fetch(target, 10000, s));
                r.setPageOpenDelay(s.getTotalTime());
                r.setDnsDelay(s.getDnsDelay());
                r.setConnectDelay(s.getConnectDelay());
                r.setSendRequestDelay(s.getSendRequestDelay());
                r.setReceiveResponseDelay(s.getReceiveResponseDelay());
                r.setFirstPackageDelay(s.getFirstPackageDelay());
                callback.webTestBack(task.getId(), r);
                return r;
            }
            case "video": {
                SpeedTestResult s = downloadTestSpeed(target, 5000);
                VideoTestResult r = new VideoTestResult();
                r.setTaskType(task.getType());
                r.setUrl(target);
                r.setVideoSize(s.getDownloadSize());
                r.setDownloadSpeed(s.getDownloadSpeed());
                r.setDownloadSpeedHight(s.getDownloadSpeedHight());
                r.setDownloadSpeedLow(s.getDownloadSpeedLow());
                r.setDnsDelay(s.getDnsDelay());
                r.setConnectDelay(s.getConnectDelay());
                r.setSendRequestDelay(s.getSendRequestDelay());
                r.setReceiveResponseDelay(s.getReceiveResponseDelay());
                r.setFirstPackageDelay(s.getFirstPackageDelay());
                callback.videoTestBack(task.getId(), r);
                return r;
            }
            default: {
                SpeedTestResult r = downloadTestSpeed(target, 5000);
                r.setTaskType(task.getType());
                callback.downloadBack(task.getId(), r);
                return r;
            }
        }
    }

    /** The system's traceroute when there is one, else the resolved target alone. */
    private static String traceRoute(String host) {
        try {
            Process p = new ProcessBuilder("traceroute", "-n", "-q", "1", "-w", "1", "-m", "8", host).redirectErrorStream(true).start();
            StringBuilder hops = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    hops.append(line).append('\n');
                }
            }
            if (p.waitFor() == 0) {
                return hops.toString().trim();
            }
        } catch (Exception ignored) {
        }
        try {
            return "1  " + InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    private static String localIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    private static String dnsServer() {
        try {
            for (String line : Files.readAllLines(Paths.get("/etc/resolv.conf"))) {
                if (line.startsWith("nameserver")) {
                    return line.substring("nameserver".length()).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
