package cc.caltevo.major.common.util;

import android.content.Context;
import android.text.TextUtils;

import cc.caltevo.major.entity.Fields;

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
        params.put("loginType", loginType);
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
        PrefsUtil.remove(context, AppConstants.userIsVipKey);
        if (fields.isVip()) {
            PrefsUtil.markVip(context);
        }
        if (!TextUtils.isEmpty(password)) {
            PrefsUtil.putString(context, AppConstants.loginUserPassKey, password);
        }
    }

    /**
     * 保存支付资源：Google 公钥（编码保存）及更新时间
     */
    public static void savePayResource(Context context, Fields fields) {
        if (!TextUtils.isEmpty(fields.getGooglePublicKey())) {
            PrefsUtil.putString(context, "key_pay_google_public_key", PrefsUtil.encode(fields.getGooglePublicKey(), false));
        }
        PrefsUtil.putLong(context, "key_pay_resource_update", System.currentTimeMillis());
    }

    public static void logout(Context context) {
        PrefsUtil.remove(context, "user_id", AppConstants.loginTokenKey, AppConstants.loginOpenIdKey, AppConstants.loginTypeKey,
                AppConstants.loginUserNameKey, AppConstants.loginUserPassKey, AppConstants.userIsVipKey,
                AppConstants.userVipEndTimeKey, AppConstants.vpnAuthorityInfoKey);
    }
}
