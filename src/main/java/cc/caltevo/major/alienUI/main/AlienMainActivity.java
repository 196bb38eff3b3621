package cc.caltevo.major.alienUI.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.AlienVipActivity;
import cc.caltevo.major.alienUI.login.LoginManager;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;

import java.text.DateFormat;
import java.util.Date;

/**
 * 主界面：未登录时以本机游客身份登录，显示账号与 VIP 状态
 */
public class AlienMainActivity extends AlienBaseActivity implements View.OnClickListener {
    private TextView accountView;
    private TextView vipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        accountView = (TextView) findViewById(R.id.id_main_account);
        vipView = (TextView) findViewById(R.id.id_main_vip);
        findViewById(R.id.id_main_vip_page).setOnClickListener(this);
        findViewById(R.id.id_main_buy_vip).setOnClickListener(this);

        if (!UserSession.getInstance().isLoggedIn(this)) {
            LoginManager.getInstance().login(this, new LoginManager.LoginCallback() {
                @Override
                public void onResult(int errorCode, String message) {
                    if (errorCode != LoginManager.RESULT_SUCCESS) {
                        ToastUtil.show(getApplicationContext(), message);
                    }
                    showUser();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_main_vip_page:
                startActivity(new Intent(this, AlienVipActivity.class));
                break;
            case R.id.id_main_buy_vip:
                startActivity(new Intent(this, DialogBuyVIPActivity.class));
                break;
        }
    }

    private void showUser() {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn(this)) {
            accountView.setText(R.string.main_not_logged_in);
            vipView.setText("");
            return;
        }
        accountView.setText(session.getAccount(this));
        long vipEnd = PrefsUtil.getLong(this, AppConstants.userVipEndTimeKey, 0);
        vipView.setText(session.isVip(this)
                ? getString(R.string.main_vip_until, DateFormat.getDateInstance().format(new Date(vipEnd)))
                : getString(R.string.main_not_vip));
    }
}
