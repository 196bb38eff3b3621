/*
 * Runs the line speed tester over the lines the main screen fetched, and over the probe tasks the
 * server hands out, then checks what each reports. The tester is started on a worker thread and
 * reports through a callback. The test collects the callbacks into lists and polls them until a
 * finish or an error arrives. Probe results are read from the analytics event strings they record.
 */
package cc.caltevo.major.alienUI.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.alienUI.line.LineManager;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.entity.VpnLine;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineSpeedTesterTest extends AppTestSupport {

    /** The lines the main screen fetched on its first start. */
    private List<VpnLine> linesOfTheMainScreen() {
        // Logging in as a guest starts the main screen; once managered_line_ohter is filled in
        // preferences, LineManager's list for fragmentBTag is copied.
        loggedInGuest();
        waitFor(() -> !PrefsUtil.getString(context, "managered_line_ohter", "").isEmpty());
        return new ArrayList<>(LineManager.getInstance().getLines2(LineManager.fragmentBTag));
    }

    @Test
    public void eachLineIsMeasuredBeforeAndThroughTheVpn() {
        List<LineSpeedResult> finished = new ArrayList<>();
        List<String> tested = new ArrayList<>();
        LineSpeedTester tester = new LineSpeedTester(context, linesOfTheMainScreen(),
                AlienApplication.getInstance().getIneControler());
        // start runs on its own thread, which leaves the test thread free to poll.
        new Thread(() -> tester.start(new LineSpeedTester.SpeedTestCallback() {
            public void onLineTesting(String lineName) { tested.add(lineName); }
            public void onResultsUpdated(List<LineSpeedResult> results) { }
            public void onTestFinished(List<LineSpeedResult> results) { finished.addAll(results); }
            // Errors go into the same list with an error prefix. The wait below then ends on a
            // failure, and the order check fails with the message shown.
            public void onError(String msg) { tested.add("error " + msg); }
        })).start();
        waitFor(() -> !finished.isEmpty() || tested.stream().anyMatch(name -> name.startsWith("error")));
        // All four lines are tested, in list order, VIP lines included.
        assertEquals(List.of("US 1", "US VIP", "Japan 1", "Japan VIP"), tested);
        assertEquals(4, finished.size());
        for (int i = 0; i < finished.size(); i++) {
            // Each result has a positive speed before the VPN, through it, and from the probe.
            assertTrue(finished.get(i).getSpeedBeforeVpn() > 0 && finished.get(i).getSpeedAfterVpn() > 0 && finished.get(i).getProbeSpeed() > 0);
            // Results are ordered by speed through the VPN, fastest first, with ties allowed.
            assertTrue(i == 0 || finished.get(i - 1).getSpeedAfterVpn() >= finished.get(i).getSpeedAfterVpn());
        }
        // The download through the VPN goes to the speedtest path of the test server.
        assertEquals(server.url() + "speedtest", finished.get(0).getAfterDownloadUrl());
        // The VPN is left disconnected, state 0, when the run ends.
        assertEquals(0, AlienApplication.getInstance().getIneControler().getINEState());
    }

    @Test
    public void probeTasksFromTheServerRunAndReport() {
        // The URL returned by the server's Probe request is stored under speedUrlKey before the
        // run starts.
        PrefsUtil.putString(context, AppConstants.speedUrlKey,
                new ServiceClient().requestWithType(context, ServicePath.UrlTypeEnum.Probe, null).getStrA());
        List<String> events = SensorsDataAPI.sharedInstance().events;
        events.clear();
        LineSpeedTester.startProbeTest(context);
        // The run counts as done when four NetworkProbeTask events are recorded.
        waitFor(() -> events.stream().filter(e -> e.startsWith("NetworkProbeTask")).count() == 4);
        Set<String> types = new TreeSet<>();
        for (String event : events) {
            if (event.startsWith("NetworkProbeTask")) {
                // A regex pulls task_type out of each event's JSON text; the TreeSet drops
                // repeats.
                types.add(event.replaceAll(".*\"task_type\":\"(\\w+)\".*", "$1"));
                // The event text is passed as the message, so a failure shows the whole event.
                assertTrue(event, !event.contains("\"consum\":-1") && !event.contains("\"download_size\":0"));
            }
        }
        // Each of the four task types ran: download, nslookup, ping and web.
        assertEquals(Set.of("download", "nslookup", "ping", "web"), types);
    }
}
