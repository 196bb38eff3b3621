/*
 * Writes error and info logs only while IS_LOG is true. isServerDebug reports a private flag that
 * starts false.
 */
package com.evtatix.ad.common;

import android.util.Log;

/**
 * 日志工具；isServerDebug 选择测试服务器
 */
public class LogUtil {
    public static boolean IS_LOG = false;
    private static boolean IS_SERVER_DEBUG = false;

    public static boolean isServerDebug() {
        return IS_SERVER_DEBUG;
    }

    public static void e(String tag, String msg) {
        if (IS_LOG) {
            // String.valueOf logs a null message as "null" instead of failing.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (IS_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
