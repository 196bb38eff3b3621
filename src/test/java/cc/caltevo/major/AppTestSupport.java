package cc.caltevo.major;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;

import com.evtatix.inesdk.INEControler;

import com.evtatix.ad.AdTestSupport;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stub backend and points the app at it, as the README's start does. */
public abstract class AppTestSupport {
    protected Context context;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start(0, new File("stubs/data"));
        // A new process formats the database path afresh; Robolectric keeps statics between tests.
        AppConstants.databasePathFormat = context.getCacheDir().getParent() + "/databases/alien_app.db";
        PrefsUtil.putString(context, AppConstants.speedUrl2Key, server.url() + "speedtest");
        // The tunnel stand-in outlives a test, as a device's tunnel outlives the app.
        INEControler.getInstance(context).disconnect(context);
        PrefsUtil.putString(context, AppConstants.serverDynamicHostKey, server.url());
    }

    @After
    public void stopServer() {
        AdTestSupport.waitForQuiet();
        server.stop();
    }

    /**
     * The main screen after a first start: the guest logged in, the refresh after it answered, and
     * the start's line fetch, latency test and probe done, so that no tap races them.
     */
    protected AlienMainActivity loggedInGuest() {
        AlienMainActivity main = Robolectric.buildActivity(AlienMainActivity.class).setup().get();
        waitFor(() -> shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(i -> AppConstants.refreshUserInfoAction.equals(i.getAction())).count() >= 2);
        AdTestSupport.waitForQuiet();
        return main;
    }

    protected static void waitFor(BooleanSupplier done) {
        AdTestSupport.waitFor(done);
    }
}
