/*
 * Shows the signed-in user's email from UserSession and opens ChangeMailActivity or
 * ChangePasswordActivity from its two rows, while the back button closes the screen.
 */
package cc.caltevo.major.alienUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.util.UserSession;

public class EmailAty extends AlienBaseActivity implements View.OnClickListener {


    private LinearLayout changeMailLayout;
    private TextView emailText;
    private LinearLayout changePasswordLayout;
    private LinearLayout backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_e_mail);
        initViews();
        initListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) this.findViewById(R.id.actionbar_back_btn);
        changeMailLayout = (LinearLayout) findViewById((R.id.account_mail_rl));
        emailText = (TextView) findViewById(R.id.account_user_mail);
        changePasswordLayout = (LinearLayout) findViewById((R.id.account_modify_password));

        titleView.setText(R.string.ac_e_mail);
        // Filled here so the address shows on first display; onResume fills it again on each
        // return.
        emailText.setText(UserSession.getInstance().getEmail(this));
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        changeMailLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
    }

    /**
     * One listener serves all three clickable views and dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.account_mail_rl://邮箱
                Intent intent_mail = new Intent(EmailAty.this, ChangeMailActivity.class);
                startActivity(intent_mail);
                break;
            case R.id.account_modify_password://修改密码
                Intent intent_changePassword = new Intent(EmailAty.this, ChangePasswordActivity.class);
                startActivity(intent_changePassword);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored email whenever the screen returns to the front, so an address
        // changed in ChangeMailActivity shows without recreating this activity.
        emailText.setText(UserSession.getInstance().getEmail(this));
    }
}
