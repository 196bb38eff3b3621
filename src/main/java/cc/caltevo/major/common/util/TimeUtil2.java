/*
 * Formats timestamps for requests and dates for display, and drives a countdown that reports the
 * time left as localized day, hour and minute strings. startCountdown reports once right away,
 * then passes the ticks of an Android CountDownTimer to tick. tick also makes the final zero
 * report, so the caller gets the same six strings (value and unit for day, hour and minute) every
 * time.
 */
package cc.caltevo.major.common.util;

import android.content.Context;
import android.os.CountDownTimer;

import cc.caltevo.major.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil2 {

    public interface CountdownCallback {
        void onTick(String day, String dayUnit, String hour, String hourUnit, String min, String minUnit);
    }

    /**
     * 请求参数 time：yyyyMMddHHmmssSSS
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * 剩余时间倒计时，每分钟回调一次天、时、分；已过期时显示 0
     */
    public static void startCountdown(final Context context, long millisLeft, final CountdownCallback callback) {
        // Reports immediately so the display is filled before the first timer tick. A zero or
        // negative countdown gets exactly this one report, showing 0.
        tick(context, millisLeft, callback);
        if (millisLeft > 0) {
            // The timer fires once a minute, which matches tick's whole-minute precision.
            new CountDownTimer(millisLeft, 60 * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tick(context, millisUntilFinished, callback);
                }

                @Override
                public void onFinish() {
                    // Reports 0 explicitly so the display ends at zero rather than at the last
                    // partial minute.
                    tick(context, 0, callback);
                }
            }.start();
        }
    }

    private static void tick(Context context, long millisLeft, CountdownCallback callback) {
        // Clamps negatives to 0 and truncates to whole minutes. For example, 90,061,000 ms is 1501
        // minutes: 1501/1440 gives 1 day, 1501/60%24 gives 1 hour, and 1501%60 gives 1 minute.
        long minutes = Math.max(0, millisLeft) / 60000;
        callback.onTick(String.valueOf(minutes / (24 * 60)), context.getString(R.string.time_unit_day),
                String.valueOf(minutes / 60 % 24), context.getString(R.string.time_unit_hour),
                String.valueOf(minutes % 60), context.getString(R.string.time_unit_min));
    }
}
