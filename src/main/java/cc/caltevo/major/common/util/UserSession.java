package cc.caltevo.major.common.util;

import android.content.Context;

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
        return PrefsUtil.getString(context, AppConstants.serverDynamicHostKey, ServicePath.serverUrl);
    }
}
