package com.evtatix.ad;

/**
 * 广告请求结果：1 成功，4097 无响应，4098 无广告，其它为服务器状态
 */
public interface ReqAdsCallBack {
    void onReqResult(int resultCode);
}
