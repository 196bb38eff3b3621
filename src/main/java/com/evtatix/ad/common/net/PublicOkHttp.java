/*
 * Posts a parameter map as a JSON body and returns the response text. It uses one shared OkHttp
 * client with 15-second connect and read timeouts. getInstance creates the single instance lazily
 * under a lock. sendDataPost runs the call synchronously, so it blocks the calling thread and
 * belongs on a background thread.
 */
package com.evtatix.ad.common.net;

import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 JSON 发送 POST 请求
 */
public class PublicOkHttp {
    private static final String TAG = PublicOkHttp.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static PublicOkHttp instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public static synchronized PublicOkHttp getInstance() {
        if (instance == null) {
            instance = new PublicOkHttp();
        }
        return instance;
    }

    /**
     * @return 响应内容；失败或非 200 时为 null
     */
    public String sendDataPost(String url, Map<String, Object> params) {
        // InvpnJsonUtils turns the map into the JSON body, sent with a UTF-8 JSON content type.
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, InvpnJsonUtils.MapToJsonString(params))).build();
        // try-with-resources closes the response, releasing the connection even if reading the
        // body throws.
        try (Response response = client.newCall(request).execute()) {
            // Any status outside 200–299 also gives null, the same as a network error, so callers
            // cannot tell the two apart.
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            return null;
        }
    }
}
