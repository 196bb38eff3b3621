/*
 * Routes a push message's custom action: a custom string starting with "http" is opened through
 * ACTION_VIEW, and anything else, including null, opens AlienMainActivity.
 */
package cc.caltevo.major.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.caltevo.major.alienUI.main.AlienMainActivity;

import com.umeng.message.entity.UMessage;

/**
 * 推送自定义动作：链接用浏览器打开，其它打开主界面
 */
public class AdClickUtil {

    public static void handleCustomAction(Context context, UMessage msg) {
        Intent intent = msg.custom != null && msg.custom.startsWith("http")
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(msg.custom))
                : new Intent(context, AlienMainActivity.class);
        // NEW_TASK is added in both branches because the context may not be an Activity, for
        // example when called from a push handler.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
