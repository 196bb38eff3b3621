/*
 * Shows the login-error dialog inherited from AlienBaseActivity as soon as the screen is created.
 * It closes itself once that dialog is dismissed, detecting this through window focus changes
 * rather than a dialog callback.
 */
package cc.caltevo.major.alienUI.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.caltevo.major.AlienBaseActivity;

/**
 * 登录失效（服务器 -5）：显示重新登录对话框，对话框关闭后结束
 */
public class ReLoginActivity extends AlienBaseActivity {
    /**
     * Set the first time the window loses focus; without it, the initial focus gain would finish
     * the screen before the dialog appears.
     */
    private boolean dialogShown;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ReLoginActivity.class);
        // From a non-Activity context, such as an application context, startActivity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDefaultLoginError();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 对话框显示时失去焦点，关闭后重新获得焦点
        if (!hasFocus) {
            dialogShown = true;
        } else if (dialogShown) {
            finish();
        }
    }
}
