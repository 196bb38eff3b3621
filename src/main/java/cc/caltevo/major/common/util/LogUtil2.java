/*
 * Wraps android.util.Log so that error and debug lines print only while the static IS_LOG flag is
 * true; it starts as false.
 */
package cc.caltevo.major.common.util;

import android.util.Log;

public class LogUtil2 {
    public static boolean IS_LOG = false;

    public static void e(String tag, String msg) {
        if (IS_LOG) {
            // String.valueOf lets a null message be logged as "null".
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (IS_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
