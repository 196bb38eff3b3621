/*
 * Builds the login request map and writes or clears the session values in preferences that other
 * code reads. saveUserInfo stores what a successful login or refresh returns. logout removes those
 * keys together with the login type, user name and VPN authority. getConnectParam turns the
 * authority saved by ServiceClient.refreshConnectParam into an SDK ConnectParam.
 */
package cc.caltevo.major.common.util;

import android.content.Context;
import android.text.TextUtils;

import cc.caltevo.major.entity.Fields;

import com.evtatix.inesdk.sdkEntity.ConnectParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录参数与登录信息的保存、清除
 */
public class LoginUtil {

    public static Map<String, Object> buildLoginParams(Context context, String openId, String password, String loginType) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("openId", openId);
        params.put("password", password);
        // loginType arrives as a string; ServiceClient.login passes String.valueOf of its int.
        params.put("loginType", loginType);
        // When no IMEI can be read, this may be the stored install id.
        params.put("deviceId", DeviceInfo.getDeviceId(context));
        params.put("time", TimeUtil2.currentTime());
        params.put("lang", PrefsUtil.getLanguage(context));
        return params;
    }

    /**
     * 保存登录返回的用户信息；password 为空时不改动已保存的密码
     */
    public static void saveUserInfo(Context context, Fields fields, String password) {
        PrefsUtil.putLong(context, "user_id", fields.getUserId());
        PrefsUtil.putString(context, AppConstants.loginTokenKey, fields.getToken());
        PrefsUtil.putString(context, AppConstants.loginOpenIdKey, fields.getOpenId());
        PrefsUtil.putLong(context, AppConstants.userVipEndTimeKey, fields.getVipEndTime());
        // The VIP flag is removed first and set again only when isVip is true, so a lapsed VIP
        // loses the flag instead of keeping an old true.
        PrefsUtil.remove(context, AppConstants.userIsVipKey);
        if (fields.isVip()) {
            PrefsUtil.markVip(context);
        }
        // refreshVipInfo passes "" here, so only a login with a real password overwrites the
        // stored one.
        if (!TextUtils.isEmpty(password)) {
            PrefsUtil.putString(context, AppConstants.loginUserPassKey, password);
        }
    }

    /**
     * 保存支付资源：Google 公钥（编码保存）及更新时间
     */
    public static void savePayResource(Context context, Fields fields) {
        if (!TextUtils.isEmpty(fields.getGooglePublicKey())) {
            // Stored through PrefsUtil.encode, so readers must decode it; an empty key keeps the
            // earlier value while the update time below still advances.
            PrefsUtil.putString(context, "key_pay_google_public_key", PrefsUtil.encode(fields.getGooglePublicKey(), false));
        }
        PrefsUtil.putLong(context, "key_pay_resource_update", System.currentTimeMillis());
    }

    /**
     * 智能模式（按规则分流）
     */
    public static boolean isSmartMode(Context context) {
        return PrefsUtil.getBoolean(context, AppConstants.smartModelsSwitchKey, false);
    }

    /**
     * 由保存的 VPN 授权生成连接参数；无授权时为 null
     */
    public static ConnectParam getConnectParam(Context context) {
        String authority = PrefsUtil.getString(context, AppConstants.vpnAuthorityInfoKey, "");
        // Both a missing and an empty authority give null, which isValidConnectParam also rejects.
        if (TextUtils.isEmpty(authority)) {
            return null;
        }
        ConnectParam param = new ConnectParam();
        param.setAuthority(authority);
        return param;
    }

    public static boolean isValidConnectParam(ConnectParam param) {
        return param != null && !TextUtils.isEmpty(param.getAuthority());
    }

    public static void logout(Context context) {
        // All listed keys are removed in one editor and applied together.
        PrefsUtil.remove(context, "user_id", AppConstants.loginTokenKey, AppConstants.loginOpenIdKey, AppConstants.loginTypeKey,
                AppConstants.loginUserNameKey, AppConstants.loginUserPassKey, AppConstants.userIsVipKey,
                AppConstants.userVipEndTimeKey, AppConstants.vpnAuthorityInfoKey);
    }
}
