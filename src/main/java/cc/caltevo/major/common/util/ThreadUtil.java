/*
 * Runs submitted tasks off the caller's thread on one shared cached pool, which reuses idle
 * threads and starts new ones as needed.
 */
package cc.caltevo.major.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行
 */
public class ThreadUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
