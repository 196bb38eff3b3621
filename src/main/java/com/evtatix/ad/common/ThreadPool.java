/*
 * Runs submitted tasks off the caller's thread on one shared cached pool, which reuses idle
 * threads.
 */
package com.evtatix.ad.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runThread(Runnable runnable) {
        POOL.execute(runnable);
    }
}
