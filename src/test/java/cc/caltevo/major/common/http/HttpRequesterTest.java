/*
 * Checks HttpRequester's calls against a StubServer started fresh for each test from the
 * stubs/data directory. postForMsg and getForMsg return a RepMsg holding the HTTP state and the
 * body text, and postForText returns the body alone. The cases cover a JSON reply (plain and
 * gzip), a 404, a binary image, a non-HTTP scheme and a server that has stopped. postAndReport is
 * checked through the analytics events it records.
 */
package cc.caltevo.major.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.caltevo.major.entity.RepMsg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private StubServer server;
    private final HttpRequester http = new HttpRequester();

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port; server.url() gives the base URL to call.
        server = StubServer.start(0, new File("stubs/data"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void postAndGetGiveBodiesAndCodes() {
        Map<String, Object> params = new HashMap<>();
        params.put("openId", "nobody@accounts.example");
        params.put("password", "x");
        // The same login reply must read alike with and without the gzip query.
        for (String gzip : new String[]{"", "?gzip"}) {
            RepMsg msg = http.postForMsg(server.url() + "v4/user/login.do" + gzip, params);
            assertEquals(200, msg.getState());
            assertTrue(msg.getStrA(), msg.getStrA().contains("\"status\":-1"));
        }
        assertTrue(http.postForText(server.url() + "v4/user/login.do", params).contains("\"status\":-1"));

        // On a 404, postForText gives an empty string, while postForMsg keeps the code and a null
        // body.
        assertEquals("", http.postForText(server.url() + "v4/none.do", params));
        RepMsg missing = http.postForMsg(server.url() + "v4/none.do", params);
        assertEquals(404, missing.getState());
        assertNull(missing.getStrA());

        RepMsg image = http.getForMsg(server.url() + "img/suspend.png");
        assertEquals(200, image.getState());
        // The image bytes are read as text, so the leading non-text byte becomes the replacement
        // character before PNG.
        assertTrue(image.getStrA().startsWith("\uFFFDPNG"));

        // A URL that is not HTTP gives null from all three calls.
        assertNull(http.postForMsg("ftp://127.0.0.1/", params));
        assertNull(http.postForText("ftp://127.0.0.1/", params));
        assertNull(http.getForMsg("ftp://127.0.0.1/"));

        // The URL is kept from before stop, so the calls below reach a closed port.
        String closed = server.url();
        server.stop();
        // Both message calls report the refused connection as state 4097, and postForText gives
        // null.
        assertEquals(4097, http.postForMsg(closed + "v4/user/login.do", params).getState());
        assertEquals(4097, http.getForMsg(closed + "img/suspend.png").getState());
        assertNull(http.postForText(closed + "v4/user/login.do", params));
    }

    @Test
    public void postAndReportSendsApiRequestEvent() {
        List<String> events = SensorsDataAPI.sharedInstance().events;
        events.clear();
        Map<String, Object> params = new HashMap<>();
        params.put("openId", "nobody@accounts.example");
        params.put("password", "x");
        http.postAndReport(RuntimeEnvironment.getApplication(), server.url() + "v4/user/login.do", params, "用户登录");
        http.postAndReport(RuntimeEnvironment.getApplication(), server.url() + "v4/none.do", params, "none");
        // One event is recorded per call, in call order, whether the call succeeded or not.
        assertEquals(2, events.size());
        // result holds the server's JSON status, -1, when there is one, and the HTTP code, 404,
        // otherwise. msg carries the server's text, and api_name is passed through as given.
        assertTrue(events.get(0), events.get(0).startsWith("ApiRequest ") && events.get(0).contains("\"result\":\"-1\"")
                && events.get(0).contains("\"msg\":\"account not registered\"") && events.get(0).contains("\"api_name\":\"用户登录\""));
        assertTrue(events.get(1), events.get(1).contains("\"result\":\"404\""));
    }
}
