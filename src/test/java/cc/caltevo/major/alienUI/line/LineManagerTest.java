/*
 * Robolectric tests of LineManager against the server from AppTestSupport. They cover fetching
 * lines and splitting them, with their groups, between two fragment tags, and caching lines and
 * rule files. They also cover falling back to the cache when a refresh is refused, latency
 * testing, and choosing a line automatically. The helpers turn the manager's asynchronous handler
 * and callback answers into plain values the assertions can compare.
 */
package cc.caltevo.major.alienUI.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import cc.caltevo.major.AppTestSupport;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.db.DbUtils;
import cc.caltevo.major.entity.GroupLine;
import cc.caltevo.major.entity.VpnLine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LineManagerTest extends AppTestSupport {

    private int refresh(LineManager manager) {
        // -1 marks that no message has arrived yet; the wait ends at the first message, and the
        // latest what is returned.
        AtomicInteger what = new AtomicInteger(-1);
        manager.refreshLines(context, false, new Handler(Looper.getMainLooper(), msg -> {
            what.set(msg.what);
            return true;
        }));
        waitFor(() -> what.get() != -1);
        return what.get();
    }

    private static List<Integer> ports(List<VpnLine> lines) {
        List<Integer> ports = new ArrayList<>();
        for (VpnLine line : lines) {
            ports.add(line.getPort());
        }
        return ports;
    }

    private String pick(LineManager manager, int groupId) {
        AtomicReference<String> result = new AtomicReference<>();
        // Encodes the answer as the code, plus ":" and the port when a line came back, for example
        // "1:4431" or "-3".
        LineManager.LineCallback callback = (code, line) -> result.set(code + (line == null ? "" : ":" + line.getPort()));
        // Group 0 asks for any available line rather than a group.
        if (groupId == 0) {
            manager.findAvailableLines(context, callback);
        } else {
            manager.findLinesByGroup(context, groupId, callback);
        }
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void linesAreFetchedSplitCachedWithTheirRuleFiles() {
        DbUtils db = new DbUtils(context, AppConstants.databasePathFormat);
        // Seeds a rule file for an unreachable address; after the refresh, its content reads back
        // as null.
        db.saveRuleFile("http://127.0.0.1:1/old.conf", "[Rule]\nFINAL,DIRECT");

        LineManager manager = new LineManager();
        assertEquals(1, refresh(manager));
        assertEquals(List.of(4431, 4432, 4433, 4434), ports(manager.getLines2(LineManager.fragmentBTag)));
        assertEquals(List.of(4435), ports(manager.getLines2("fragmentA")));
        List<Integer> groups = new ArrayList<>();
        for (GroupLine group : manager.getGroups2(LineManager.fragmentBTag)) {
            groups.add(group.getGroupId());
        }
        assertEquals(List.of(10, 11), groups);
        assertEquals(12, manager.getGroups2("fragmentA").get(0).getGroupId());

        // Rule files are downloaded after the refresh answers, so each one is polled for.
        waitFor(() -> db.getLineRuleFile(server.url() + "rules/global.conf").getRuleFile() != null);
        waitFor(() -> db.getLineRuleFile(server.url() + "rules/smart.conf").getRuleFile() != null);
        assertTrue(db.getLineRuleFile(server.url() + "rules/smart.conf").getRuleFile().contains("[DNS]"));
        assertNull(db.getLineRuleFile("http://127.0.0.1:1/old.conf").getRuleFile());

        // Within a day the cache serves, without the server.
        server.stop();
        LineManager later = new LineManager();
        assertEquals(1, refresh(later));
        assertEquals(List.of(4431, 4432, 4433, 4434), ports(later.getLines2(LineManager.fragmentBTag)));
        LineManager loaded = new LineManager();
        // loadLines restores the same four fragmentB lines from storage without a request.
        assertTrue(loaded.loadLines(context));
        assertEquals(List.of(4431, 4432, 4433, 4434), ports(loaded.getLines2(LineManager.fragmentBTag)));
    }

    @Test
    public void aRefusedRefreshFallsBackToTheCache() throws Exception {
        assertEquals(1, refresh(new LineManager()));
        server.stop();
        // A server with no lines answers the request with a status other than 1.
        File empty = new File(context.getCacheDir(), "no-lines");
        empty.mkdirs();
        java.nio.file.Files.write(new File(empty, "lines.json").toPath(), "{}".getBytes());
        // Replaces the server field, so stopServer after the test stops this server.
        server = StubServer.start(0, empty);
        PrefsUtil.putString(context, AppConstants.serverDynamicHostKey, server.url());
        // Sets the last line request time to 1 ms after the epoch, so the refresh goes to the
        // server rather than serving the day-old cache.
        PrefsUtil.putLong(context, "lasttime_request_line", 1L);
        LineManager manager = new LineManager();
        // The status is still 1, and the earlier four lines come back from the cache.
        assertEquals(1, refresh(manager));
        assertEquals(List.of(4431, 4432, 4433, 4434), ports(manager.getLines2(LineManager.fragmentBTag)));
    }

    @Test
    public void latencyTestFillsSpeedAndOrder() {
        LineManager manager = new LineManager();
        refresh(manager);
        List<Integer> messages = new ArrayList<>();
        manager.registerHandler(LineManager.fragmentBTag, new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        manager.startLatencyTest(LineManager.fragmentBTag);
        // The wait ends at the first message 2. By then every line has a speed such as "85P", and
        // the four clientSignal values are 1 to 4, one per line.
        waitFor(() -> messages.contains(2));
        Set<Integer> order = new HashSet<>();
        for (VpnLine line : manager.getLines2(LineManager.fragmentBTag)) {
            assertTrue(line.getClientTestSpeed(), line.getClientTestSpeed().matches("\\d+P"));
            order.add(line.getClientSignal());
        }
        assertEquals(Set.of(1, 2, 3, 4), order);
        // Four messages with what 0, matching the four fragmentB lines.
        assertEquals(4, messages.stream().filter(what -> what == 0).count());
    }

    @Test
    public void autoPickFiltersAutoVipAndOwnCountry() {
        LineManager manager = new LineManager();
        refresh(manager);
        // Group 10 gives the same line as an automatic pick, port 4431.
        assertEquals("1:4431", pick(manager, 0));
        assertEquals("1:4431", pick(manager, 10));
        // Japan 1 is not for auto tests, Japan VIP is for VIP users only.
        assertEquals("-3", pick(manager, 11));
        // The fastest-server group leaves out this device's country (us).
        assertEquals("-3", pick(manager, AppConstants.autoGroupId));
        // A group with no lines answers too.
        assertEquals("0", pick(manager, 99));

        // After markVip, the VIP line on port 4434 is picked in group 11 and in the fastest-server
        // group.
        PrefsUtil.markVip(context);
        assertEquals("1:4434", pick(manager, 11));
        assertEquals("1:4434", pick(manager, AppConstants.autoGroupId));
    }
}
