/*
 * Sets a darkened status bar color on API 21 and above. Older versions are left unchanged.
 */
package cc.caltevo.major.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * 状态栏颜色；alpha 为 0 到 255 的遮罩
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The channel factor is 1 minus alpha/255, so alpha 255 gives black and 0 keeps the
            // color. For example, red 200 at alpha 51 becomes 160.
            float a = 1 - alpha / 255f;
            activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
        }
    }
}
