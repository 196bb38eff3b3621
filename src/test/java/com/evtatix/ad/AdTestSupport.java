package com.evtatix.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evtatix.ad.common.SPUtils;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** Starts the stub ad server, initialises the SDK against it and waits on the main looper. */
public abstract class AdTestSupport {
    protected Context context;
    protected StubServer server;

    @Before
    public void startSdk() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start(0, new File("stubs/data"));
        AdInSDK.init(context, "MAJOR");
        SPUtils.getInstance(context).setStrDf(context, "key_ad_host", server.url());
        // A new user id clears the per-run "fetched" marks that earlier tests left.
        AdsCache.getInstance().setUserId(System.nanoTime());
    }

    @After
    public void stopServer() {
        waitForQuiet();
        server.stop();
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no other thread runs the app's code (the app's or the ad SDK's pools, the SDK
     * stand-ins' threads) and the main looper has nothing due, so that no work of a test's reaches
     * the next one. A thread that has started and not yet run counts as busy.
     */
    public static void waitForQuiet() {
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                && (e.getValue().length == 0 && !e.getKey().isDaemon() || Arrays.stream(e.getValue()).anyMatch(
                        f -> f.getClassName().matches("(cc\\.caltevo\\.major|com\\.evtatix|com\\.net\\.test)\\..*"))))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
