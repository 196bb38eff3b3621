/*
 * Calls a named server interface by posting a parameter map through the shared PublicOkHttp
 * instance and turns the reply text into an object of the requested class with InvpnJsonUtils.
 */
package com.evtatix.ad.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evtatix.ad.common.net.PublicOkHttp;

import java.util.Map;

/**
 * 接口通讯业务层
 */
public class BllInVpn {
    private final String TAG = BllInVpn.class.getSimpleName();
    private PublicOkHttp okHttp = null;

    public BllInVpn() {
        // Keeps the instance returned by PublicOkHttp.getInstance for all calls made through this
        // object.
        okHttp = PublicOkHttp.getInstance();
    }

    /**
     * 获取服务器返回来的数据
     * @param serverInterface 接口名称
     * @param json 请求参数
     * @return  将返回的json串转化为type对应的bean对象
     */
    public <T> T getServiceData(Context ctx, String serverInterface, @NonNull Map<String, Object> json, Class<T> type){
        LogUtil.i(TAG, "调用" + serverInterface + "接口");
        // The reply comes back as a String, so getServiceData returns only after sendDataPost has
        // returned.
        String result = okHttp.sendDataPost(serverInterface, json);
        LogUtil.e(TAG, serverInterface + "接口 " + "服务器返回来的数据：" + result);
        return InvpnJsonUtils.JsonToObj(result, type);
    }
}
