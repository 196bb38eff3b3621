/*
 * Runs the main screen. On create it refreshes VIP info for a logged-in user, or logs in first,
 * then fetches lines and flattens them into rows for the RecyclerView. Latency results redraw that
 * list through latencyHandler. The connect button tries, in order, a disconnect, an auto-pick in a
 * saved group, the saved current line, then a search of all lines; search results come through
 * lineCallback and are posted to the UI thread before connect. VPN status returns through the
 * INECallback methods, which post text to the UI thread.
 */
package cc.caltevo.major.alienUI.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.adapter.VpnLineAdapter;
import cc.caltevo.major.alienUI.AlienVipActivity;
import cc.caltevo.major.alienUI.AlienWebActivity;
import cc.caltevo.major.alienUI.MoreLanguageActivity;
import cc.caltevo.major.alienUI.line.LineManager;
import cc.caltevo.major.alienUI.login.LoginManager;
import cc.caltevo.major.alienUI.mytickets.InvalidTicketsActivity;
import cc.caltevo.major.alienUI.mytickets.MyTicketsActivity;
import cc.caltevo.major.alienUI.speedtest.LineSpeedResult;
import cc.caltevo.major.alienUI.speedtest.LineSpeedTester;
import cc.caltevo.major.alienUI.user.AlienLogInActivity;
import cc.caltevo.major.alienUI.user.EmailAty;
import cc.caltevo.major.alienUI.user.RegisterActivity;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.GroupLine;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.VpnLine;

import com.evtatix.inesdk.INECallback;
import com.evtatix.inesdk.INEControler;
import com.evtatix.inesdk.sdkEntity.ConnectParam;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 主界面：未登录时以本机游客身份登录；显示账号与 VIP 状态、线路列表（含延迟），连接与断开 VPN，线路测速
 */
public class AlienMainActivity extends AlienBaseActivity implements View.OnClickListener, VpnLineAdapter.OnLineClickListener, INECallback {
    private TextView accountView;
    private TextView vipView;
    private TextView vpnStateView;
    private TextView speedView;
    /**
     * Flat rows for the adapter: a GroupLine is either a group header or, when clientLineZ is set,
     * a wrapper for one line. showLines refills this same object because the adapter holds it.
     */
    private final List<GroupLine> lineRows = new ArrayList<>();
    private VpnLineAdapter lineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before inflating, so the layout's strings use it.
        PrefsUtil.applyLanguage(this);
        setContentView(R.layout.activity_main);
        accountView = (TextView) findViewById(R.id.id_main_account);
        vipView = (TextView) findViewById(R.id.id_main_vip);
        vpnStateView = (TextView) findViewById(R.id.id_main_vpn_state);
        speedView = (TextView) findViewById(R.id.id_main_speed_result);
        for (int id : new int[]{R.id.id_main_vip_page, R.id.id_main_buy_vip, R.id.id_main_connect, R.id.id_main_speed_test,
                R.id.id_main_account_entry, R.id.id_main_logout, R.id.id_main_coupons, R.id.id_main_all_coupons,
                R.id.id_main_language, R.id.id_main_terms}) {
            findViewById(id).setOnClickListener(this);
        }
        RecyclerView lineList = (RecyclerView) findViewById(R.id.id_main_lines);
        lineList.setLayoutManager(new LinearLayoutManager(this));
        lineAdapter = new VpnLineAdapter(this, lineRows);
        lineAdapter.setOnLineClickListener(this);
        lineList.setAdapter(lineAdapter);
        // Registered under fragmentBTag before any latency test starts, so startLatencyTest
        // results reach latencyHandler. onDestroy removes it with the same tag.
        LineManager.getInstance().registerHandler(LineManager.fragmentBTag, latencyHandler);

        if (UserSession.getInstance().isLoggedIn(this)) {
            // This Handler is built on the main thread, so showUser runs there when the refresh
            // sends it a message.
            new ServiceClient().refreshVipInfo(getApplicationContext(), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    showUser();
                    return true;
                }
            }));
            // Lines load straight away, alongside the VIP refresh.
            loadLines();
        } else {
            // Without a session, login runs first. User and lines are shown whether or not it
            // succeeds; a failure only adds a toast.
            LoginManager.getInstance().login(this, new LoginManager.LoginCallback() {
                @Override
                public void onResult(int errorCode, String message) {
                    if (errorCode != LoginManager.RESULT_SUCCESS) {
                        ToastUtil.show(getApplicationContext(), message);
                    }
                    showUser();
                    loadLines();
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
    protected void onDestroy() {
        // Removes the handler so LineManager stops sending latency updates here after the activity
        // is gone.
        LineManager.getInstance().unRegisterHandler(LineManager.fragmentBTag);
        super.onDestroy();
    }

    /**
     * 获取线路并测延迟，同时运行服务器下发的网络探测任务
     */
    private void loadLines() {
        // Built on the main thread, so showLines runs on the UI thread even though refreshLines
        // runs on a worker. Latency tests then start under the same tag.
        final Handler linesHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                showLines();
                LineManager.getInstance().startLatencyTest(LineManager.fragmentBTag);
                return true;
            }
        });
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. The Probe request follows only after refreshLines
                // returns on this same thread.
                LineManager.getInstance().refreshLines(getApplicationContext(), false, linesHandler);
                RepMsg probe = new ServiceClient().requestWithType(getApplicationContext(), ServicePath.UrlTypeEnum.Probe, null);
                // Only state 200 stores the returned string under speedUrlKey and then starts the
                // probe test; any other state skips both.
                if (probe.getState() == 200) {
                    PrefsUtil.putString(getApplicationContext(), AppConstants.speedUrlKey, probe.getStrA());
                    LineSpeedTester.startProbeTest(getApplicationContext());
                }
            }
        });
    }

    /**
     * 线路列表：最快线路分组，然后每个国外分组及其线路
     */
    private void showLines() {
        // Cleared and refilled in place because the adapter reads this same list.
        lineRows.clear();
        // Synthetic first row for the fastest-server choice, built from autoGroupId and
        // fastestServerName rather than from server data.
        GroupLine fastest = new GroupLine();
        fastest.setGroupId(AppConstants.autoGroupId);
        fastest.setGroupName(AppConstants.fastestServerName);
        fastest.setClientParentZ(true);
        lineRows.add(fastest);
        for (GroupLine group : LineManager.getInstance().getGroups2(LineManager.fragmentBTag)) {
            // Each group is marked expanded and followed by its own lines. Groups [1,2] with lines
            // in groups 2 then 1 give: fastest, group 1, its line, group 2, its line.
            group.setClientExpandZ(true);
            lineRows.add(group);
            // Every group scans all lines, so a line whose groupId matches no group gets no row.
            for (VpnLine line : LineManager.getInstance().getLines2(LineManager.fragmentBTag)) {
                if (line.getGroupId() == group.getGroupId()) {
                    GroupLine row = new GroupLine();
                    row.setClientLineZ(line);
                    lineRows.add(row);
                }
            }
        }
        lineAdapter.notifyDataSetChanged();
    }

    /**
     * Any latency message redraws the whole list; the message content is not read.
     */
    private final Handler latencyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            lineAdapter.notifyDataSetChanged();
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_main_vip_page:
                startActivity(new Intent(this, AlienVipActivity.class));
                break;
            case R.id.id_main_buy_vip:
                startActivity(new Intent(this, DialogBuyVIPActivity.class));
                break;
            case R.id.id_main_connect:
                INEControler vpn = AlienApplication.getInstance().getIneControler();
                // With INE state 1 or 2 the click disconnects. Any other state starts a connection
                // by the first branch below that applies.
                if (vpn.getINEState() == 1 || vpn.getINEState() == 2) {
                    vpn.disconnect(getApplicationContext());
                } else if (!PrefsUtil.getString(this, AppConstants.autoGroupNameKey, "").isEmpty()) {
                    pickLine(PrefsUtil.getInt(this, AppConstants.autoGroupIdKey, AppConstants.autoGroupId));
                } else if (PrefsUtil.getCurrentLine(this).getHost() != null) {
                    connect(PrefsUtil.getCurrentLine(this));
                } else {
                    // With no saved group or line, all available lines are searched, and
                    // lineCallback connects to the one found.
                    vpnStateView.setText(R.string.main_vpn_picking);
                    LineManager.getInstance().findAvailableLines(getApplicationContext(), lineCallback);
                }
                break;
            case R.id.id_main_speed_test:
                startSpeedTest();
                break;
            case R.id.id_main_account_entry:
                UserSession session = UserSession.getInstance();
                // No session opens login, a guest opens registration, and a registered user opens
                // the email page. showUser labels this button by the same three cases.
                startActivity(new Intent(this, !session.isLoggedIn(this) ? AlienLogInActivity.class
                        : session.isGuest(this) ? RegisterActivity.class : EmailAty.class));
                break;
            case R.id.id_main_logout:
                logout();
                break;
            case R.id.id_main_language:
                startActivity(new Intent(this, MoreLanguageActivity.class));
                break;
            case R.id.id_main_terms:
                AlienWebActivity.start(this, "", ServicePath.termsOfServiceUrl);
                break;
            case R.id.id_main_coupons:
                startActivity(new Intent(this, MyTicketsActivity.class).putExtra("from", "main"));
                break;
            case R.id.id_main_all_coupons:
                startActivity(new Intent(this, InvalidTicketsActivity.class).putExtra("ticketType", 0));
                break;
        }
    }

    @Override
    public void onLineClick(View v, int childPos, VpnLine line) {
        // For a non-VIP user, a VIP line stops here with the buy dialog, and the line is not
        // saved.
        if (offerVip(line)) {
            return;
        }
        // Choosing a line only saves it for the next connect and redraws the list; no connection
        // starts here.
        PrefsUtil.saveCurrentLine(this, line);
        lineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupClick(GroupLine gl, int pos) {
        // A group click auto-picks a line in that group and connects to it.
        pickLine(gl.getGroupId());
    }

    /**
     * 在线路组中自动选线并连接
     */
    private void pickLine(int groupId) {
        vpnStateView.setText(R.string.main_vpn_picking);
        LineManager.getInstance().findLinesByGroup(getApplicationContext(), groupId, lineCallback);
    }

    /**
     * VIP 线路（mode 为 1）只给 VIP 用户：非 VIP 用户打开购买 VIP 的对话框，返回 true
     */
    private boolean offerVip(VpnLine line) {
        // Non-VIP lines and VIP users pass through; only mode 1 for a non-VIP user opens the
        // dialog.
        if (line.getMode() != 1 || UserSession.getInstance().isVip(this)) {
            return false;
        }
        startActivity(new Intent(this, DialogBuyVIPActivity.class));
        return true;
    }

    @Override
    public void onAutoGroupClick(GroupLine gl, int pos) {
        // Saves the fastest-server group as the auto group, so later connect clicks go to pickLine
        // with autoGroupId before trying any saved line.
        PrefsUtil.putString(this, AppConstants.autoGroupNameKey, AppConstants.fastestServerName);
        PrefsUtil.putInt(this, AppConstants.autoGroupIdKey, AppConstants.autoGroupId);
        lineAdapter.notifyDataSetChanged();
        onGroupClick(gl, pos);
    }

    /**
     * 自动选线的结果（在后台线程回调）：1 为找到线路，其它为错误码
     */
    private final LineManager.LineCallback lineCallback = new LineManager.LineCallback() {
        @Override
        public void onLineResult(final int code, final VpnLine line) {
            // Posted because connect and the state text touch views, while this callback arrives
            // on a background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 1) {
                        connect(line);
                    } else {
                        // Any code other than 1 fills the no-line message; for example, code 3
                        // shows 3.
                        vpnStateView.setText(getString(R.string.main_vpn_no_line, code));
                    }
                }
            });
        }
    };

    private void connect(final VpnLine line) {
        // Checked again here because lines from auto-pick or from saved prefs never pass through
        // onLineClick.
        if (offerVip(line)) {
            return;
        }
        vpnStateView.setText(R.string.main_vpn_connecting);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Invalid cached params are refreshed on this worker, then read again. A null
                // result after that is reported as a bad-network error through vpnStartError.
                if (!LoginUtil.isValidConnectParam(LoginUtil.getConnectParam(getApplicationContext()))) {
                    new ServiceClient().refreshConnectParam(getApplicationContext());
                }
                ConnectParam param = LoginUtil.getConnectParam(getApplicationContext());
                if (param == null) {
                    vpnStartError(0, getString(R.string.common_bad_net));
                    return;
                }
                // The SDK gets only the chosen line, and ip and port come from it.
                param.setLines(PrefsUtil.toSdkLines(getApplicationContext(), Collections.singletonList(line)));
                param.setIp(line.getHost());
                param.setPort(line.getPort());
                // This activity is passed as the INECallback, so status changes and errors come
                // back to vpnStatusChanged and vpnStartError.
                AlienApplication.getInstance().getIneControler().connect(getApplicationContext(), param, 1, getString(R.string.app_name), 0,
                        AlienMainActivity.class.getName(), getString(R.string.main_vpn_connected), getString(R.string.app_name), "vpn", AlienMainActivity.this);
            }
        });
    }

    private void showVpnState(final String text) {
        // vpnStartError is called from the worker in connect, so text changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vpnStateView.setText(text);
            }
        });
    }

    @Override
    public void vpnStatusChanged(int status, String info) {
        // Only statuses 3022 and 3024 change the text; all other statuses are ignored.
        if (status == 3022) {
            showVpnState(getString(R.string.main_vpn_connected));
        } else if (status == 3024) {
            showVpnState(getString(R.string.main_vpn_disconnected));
        }
    }

    @Override
    public void vpnStartError(int code, String msg) {
        // msg fills the format argument of the error string.
        showVpnState(getString(R.string.main_vpn_error, msg));
    }

    @Override
    public void bindServiceBack(boolean bound) {
    }

    @Override
    public void proxyServerStatusChanged(int status, String info) {
    }

    @Override
    public void currentRate(String up, String down) {
    }

    @Override
    public void currentTotalTrafficData(long up, long down) {
    }

    private void startSpeedTest() {
        speedView.setText(R.string.main_speed_testing);
        // The tester gets a copy of the current lines, so later changes to LineManager's list do
        // not alter the run.
        final LineSpeedTester tester = new LineSpeedTester(getApplicationContext(),
                new ArrayList<>(LineManager.getInstance().getLines2(LineManager.fragmentBTag)), AlienApplication.getInstance().getIneControler());
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Started on a worker thread. Every callback below goes through showSpeed, which
                // posts to the UI thread.
                tester.start(new LineSpeedTester.SpeedTestCallback() {
                    @Override
                    public void onLineTesting(String lineName) {
                        showSpeed(getString(R.string.main_speed_testing_line, lineName));
                    }

                    // Partial results are ignored; only the final list is shown.
                    @Override
                    public void onResultsUpdated(List<LineSpeedResult> results) {
                    }

                    @Override
                    public void onTestFinished(List<LineSpeedResult> results) {
                        // One line per result from describe(), with the trailing newline trimmed.
                        // An empty list shows empty text.
                        StringBuilder text = new StringBuilder();
                        for (LineSpeedResult result : results) {
                            text.append(result.describe()).append('\n');
                        }
                        showSpeed(text.toString().trim());
                    }

                    @Override
                    public void onError(String msg) {
                        showSpeed(msg);
                    }
                });
            }
        });
    }

    private void showSpeed(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedView.setText(text);
            }
        });
    }

    /**
     * 退出登录：通知服务器，清除本地会话，断开正在使用的 VPN
     */
    private void logout() {
        // Session params are read before LoginUtil.logout clears the local session, so the server
        // request still carries it.
        final Map<String, Object> params = ServiceClient.sessionParams(this);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The response is ignored, and the local logout below does not wait for it.
                new ServiceClient().request(getApplicationContext(), ServicePath.UrlTypeEnum.Logout, params);
            }
        });
        LoginUtil.logout(this);
        INEControler vpn = AlienApplication.getInstance().getIneControler();
        // Same state check as the connect button: only states 1 and 2 disconnect.
        if (vpn.getINEState() == 1 || vpn.getINEState() == 2) {
            vpn.disconnect(getApplicationContext());
        }
        showUser();
    }

    private void showUser() {
        UserSession session = UserSession.getInstance();
        ((TextView) findViewById(R.id.id_main_account_entry)).setText(!session.isLoggedIn(this) ? R.string.login
                : session.isGuest(this) ? R.string.register : R.string.ac_e_mail);
        // Without a session, the VIP text is cleared and nothing more is shown.
        if (!session.isLoggedIn(this)) {
            accountView.setText(R.string.main_not_logged_in);
            vipView.setText("");
            return;
        }
        accountView.setText(session.getAccount(this));
        // Reads 0 if nothing is stored. The date is shown only when isVip is true, formatted in
        // the default locale.
        long vipEnd = PrefsUtil.getLong(this, AppConstants.userVipEndTimeKey, 0);
        vipView.setText(session.isVip(this)
                ? getString(R.string.main_vip_until, DateFormat.getDateInstance().format(new Date(vipEnd)))
                : getString(R.string.main_not_vip));
    }
}
