/*
 * Posts to ServicePath endpoints through HttpRequester and turns a 200 response body into
 * ServiceData with JsonUtils; any other result becomes null, which each caller maps to its own
 * code (256 in login, 4097 in the others). The request methods block the calling thread, so login,
 * refreshVipInfo and requestCouponList run them on ThreadUtil and report the status to a Handler.
 * queryRootCategory, requestWithType and refreshConnectParam block whoever calls them.
 * sessionParams supplies the userId and token that several calls send, and successful replies are
 * stored through LoginUtil and PrefsUtil.
 */
package cc.caltevo.major.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.caltevo.major.common.http.HttpRequester;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.ServiceData;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务接口：阻塞调用，返回 ServiceData；无响应或非 200 时为 null
 */
public class ServiceClient {
    /** 用户优惠券列表（JSON）的本地缓存 */
    public static final String COUPON_LIST_KEY = "coupon_list";

    /**
     * Returns null both when there is no RepMsg and when the HTTP state is not HTTP_OK, so callers
     * cannot tell these two cases apart.
     */
    private static ServiceData toServiceData(RepMsg repMsg) {
        return repMsg != null && repMsg.getState() == HttpRequester.HTTP_OK ? JsonUtils.fromJson2(repMsg.getStrA(), ServiceData.class) : null;
    }

    /**
     * Sends through postAndReport with the apiName label, for example "用户登录" from login; the
     * three-argument overload uses postForMsg and takes no label.
     */
    public ServiceData request(Context context, ServicePath.UrlTypeEnum type, Map<String, Object> params, String apiName) {
        return toServiceData(new HttpRequester().postAndReport(context, ServicePath.getFullUrl(context, type), params, apiName));
    }

    public ServiceData request(Context context, ServicePath.UrlTypeEnum type, Map<String, Object> params) {
        return toServiceData(new HttpRequester().postForMsg(ServicePath.getFullUrl(context, type), params));
    }

    /**
     * 账号登录：handler 收到 what 为服务器状态（无响应为 256），arg1 为 loginType，obj 为 msg；成功时保存登录信息
     */
    public void login(final Context context, final String account, final String password, final int loginType, final Handler handler) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ServiceData data = request(context, ServicePath.UrlTypeEnum.UserLogin,
                        LoginUtil.buildLoginParams(context, account, password, String.valueOf(loginType)), "用户登录");
                // arg1 carries loginType, so one handler can tell which kind of login this reply
                // belongs to.
                Message msg = handler.obtainMessage(data == null ? 256 : data.getStatus(), loginType, 0, data == null ? null : data.getMsg());
                // Status 1 is success; credentials are saved before the message is sent, so the
                // handler already sees the new session when it reacts.
                if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                    LoginUtil.saveUserInfo(context, data.getFields(), password);
                    UserSession.getInstance().setAccount(context, account);
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 根分类（如 "AlienVIP"）：state 为服务器状态（无响应为 4097），longA 为分类 ID，strA 为提示
     */
    public RepMsg queryRootCategory(Context context, String rootCategoryCode) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("code", rootCategoryCode);
        ServiceData data = request(context, ServicePath.UrlTypeEnum.RootCategory, params);
        RepMsg repMsg = new RepMsg();
        // 4097 marks a missing or non-200 reply; otherwise the server status is passed on
        // unchanged.
        repMsg.setState(data == null ? 4097 : data.getStatus());
        repMsg.setStrA(data == null ? null : data.getMsg());
        // When fields are absent, longA is left untouched, even if the status is 1.
        if (data != null && data.getFields() != null) {
            repMsg.setLongA(data.getFields().getRootCategoryId());
        }
        return repMsg;
    }

    /**
     * 后台刷新用户信息（VIP 状态与到期时间）；handler 可为 null，收到 what 为服务器状态（无响应为 4097）
     */
    public void refreshVipInfo(final Context context, final Handler handler) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ServiceData data = request(context, ServicePath.UrlTypeEnum.Refresh, sessionParams(context));
                // A logout while the request was out keeps the user logged out.
                if (data != null && data.getStatus() == 1 && data.getFields() != null && UserSession.getInstance().isLoggedIn(context)) {
                    // The empty password makes saveUserInfo keep the stored password;
                    // SessionUtil.start then broadcasts so that open screens reload user info.
                    LoginUtil.saveUserInfo(context, data.getFields(), "");
                    SessionUtil.start(context);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(data == null ? 4097 : data.getStatus());
                }
            }
        });
    }

    /**
     * 原始请求结果：state 为 HTTP 码（无响应为 4097），strA 为响应内容；不为 null
     */
    public RepMsg requestWithType(Context context, ServicePath.UrlTypeEnum type, Map<String, Object> params) {
        // Unlike request, a non-200 reply is returned as it is, with its HTTP code in state; only
        // a null result is replaced.
        RepMsg repMsg = new HttpRequester().postForMsg(ServicePath.getFullUrl(context, type), params);
        if (repMsg == null) {
            repMsg = new RepMsg();
            repMsg.setState(4097);
        }
        return repMsg;
    }

    /**
     * 重新获取 VPN 授权（阻塞），保存后 LoginUtil.getConnectParam 可用
     */
    public void refreshConnectParam(Context context) {
        ServiceData data = request(context, ServicePath.UrlTypeEnum.InVpnAuthority, sessionParams(context));
        if (data != null && data.getStatus() == 1 && data.getFields() != null) {
            // Only a status-1 reply with fields overwrites the stored authority; on any other
            // result the earlier value stays for getConnectParam.
            PrefsUtil.putString(context, AppConstants.vpnAuthorityInfoKey, data.getFields().getAuthority());
        }
    }

    /**
     * 后台刷新用户的优惠券并保存到 COUPON_LIST_KEY；handler 可为 null，收到 what 为服务器状态（无响应为 4097）
     */
    public void requestCouponList(final Context context, final Handler handler) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ServiceData data = request(context, ServicePath.UrlTypeEnum.CouponList, sessionParams(context));
                if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                    // The coupon list is serialised back to JSON, so readers of COUPON_LIST_KEY
                    // parse it again with JsonUtils.
                    PrefsUtil.putString(context, COUPON_LIST_KEY, JsonUtils.toJson2(data.getFields().getCoupons()));
                }
                if (handler != null) {
                    handler.sendEmptyMessage(data == null ? 4097 : data.getStatus());
                }
            }
        });
    }

    /**
     * 当前用户的 userId 与 token
     */
    public static Map<String, Object> sessionParams(Context context) {
        // Returns a new map on each call, so callers can add their own entries, such as orderId or
        // password, without affecting one another.
        Map<String, Object> params = new HashMap<>(4);
        params.put("userId", UserSession.getInstance().getUserId(context));
        params.put("token", UserSession.getInstance().getToken(context));
        return params;
    }
}
