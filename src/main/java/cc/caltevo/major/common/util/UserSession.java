/*
 * Reads and writes the current user's session through PrefsUtil. The single shared instance keeps
 * no fields of its own, so each getter returns the value stored at that moment. Login state, guest
 * state and email are derived from the stored user id, token, account and login type, not kept
 * separately.
 */
package cc.caltevo.major.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 当前用户的会话信息
 */
public class UserSession {
    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * 服务器地址：设置 server_dynamic_host 可指向其它服务器
     */
    public String getServerHost(Context context) {
        // Falls back to the built-in ServicePath.serverUrl when no override host has been saved.
        return PrefsUtil.getString(context, AppConstants.serverDynamicHostKey, ServicePath.serverUrl);
    }

    public boolean isLoggedIn(Context context) {
        // Needs both a positive id and a non-empty token. A stored token with id 0 still counts as
        // logged out.
        return getUserId(context) > 0 && !TextUtils.isEmpty(getToken(context));
    }

    /**
     * 未登录为 0，不为 null
     */
    public Long getUserId(Context context) {
        // Stored under the literal key user_id rather than an AppConstants key.
        return PrefsUtil.getLong(context, "user_id", 0);
    }

    public String getToken(Context context) {
        return PrefsUtil.getString(context, AppConstants.loginTokenKey, "");
    }

    public String getAccount(Context context) {
        return PrefsUtil.getString(context, AppConstants.loginUserNameKey, "");
    }

    public void setAccount(Context context, String account) {
        PrefsUtil.putString(context, AppConstants.loginUserNameKey, account);
    }

    /**
     * 账号类型：1 为本机游客账号
     */
    public void setLoginType(Context context, int loginType) {
        // Writes the same key that getAccountType and isGuest read.
        PrefsUtil.putInt(context, AppConstants.loginTypeKey, loginType);
    }

    public int getAccountType(Context context) {
        // Defaults to 0 when never set, so an unset type does not count as a guest.
        return PrefsUtil.getInt(context, AppConstants.loginTypeKey, 0);
    }

    /**
     * 本机游客账号（未绑定邮箱）
     */
    public boolean isGuest(Context context) {
        return getAccountType(context) == 1;
    }

    public String getOpenId(Context context) {
        return PrefsUtil.getString(context, AppConstants.loginOpenIdKey, "");
    }

    /**
     * 邮箱账号的邮箱；游客为空
     */
    public String getEmail(Context context) {
        // Non-guest types get the stored account name; guests get an empty string even if an
        // account name is stored.
        return isGuest(context) ? "" : getAccount(context);
    }

    public String getPassword(Context context) {
        return PrefsUtil.getString(context, AppConstants.loginUserPassKey, "");
    }

    public void setPassword(Context context, String password) {
        PrefsUtil.putString(context, AppConstants.loginUserPassKey, password);
    }

    public boolean isVip(Context context) {
        return PrefsUtil.getBoolean(context, AppConstants.userIsVipKey, false);
    }
}
