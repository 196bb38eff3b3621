/*
 * Sends blocking HTTP POST and GET requests through one shared OkHttp client. Results come back
 * either as decoded body text or as a RepMsg holding the status code and text. The POST paths turn
 * the parameter map into JSON and pass it through PrefsUtil.encodeRequest, then run a 200 response
 * body through PrefsUtil.decodeResponse; whether the URL contains "?gzip", plus the flag, steers
 * both calls. postForText and postForMsg fix the flag at 1, and postAndReport times postForMsg and
 * sends an "ApiRequest" analytics event describing the outcome.
 */
package cc.caltevo.major.common.http;

import android.content.Context;
import android.text.TextUtils;

import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.ServiceData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {
    private static final String TAG = HttpRequester.class.getSimpleName();
    /**
     * 响应码200
     */
    public static final int HTTP_OK = 200;

    /**
     * Sent on every request; the POST builders call removeHeader first so only this single value
     * is present.
     */
    private final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    private MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once in the constructor and reused by every request method.
     */
    private OkHttpClient client = null;

    /**
     * Redirects are not followed, so a 3xx answer reaches callers as a non-200 code rather than
     * the target page; connect, write and read each time out after 15 seconds.
     */
    public HttpRequester(){
        // Platform trust store and hostname verification are used
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .followSslRedirects(false)
                .followRedirects(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .build();
    }


    public String postForText(String url, Map<String, Object> params){
        return this.postForTextDecoded(url, params, 1);
    }

    /**
     * Returns null when the URL does not start with "http" or any exception is thrown, "" for any
     * non-200 status, and otherwise the decoded body; for example a 404 logs the error body and
     * returns "".
     */
    public String postForTextDecoded(String url, Map<String, Object> params, int flag) {
        LogUtil2.e(TAG,"url = " + url);
        LogUtil2.e(TAG,"sendDataPost params==" + params);
        String netConStr = null;
        Response resp = null;
        // The prefix test admits both http and https URLs.
        if (url != null && url.startsWith("http")) {
            try {
                Request.Builder builder = new Request.Builder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", USER_AGENT)
                        .addHeader("Connection", "close")
                        .url(url);

                // With a null map no body is attached and the builder keeps its default GET
                // method.
                if(params != null){
                    String json = JsonUtils.mapToJsonComplexKeys(params);
                    // The same url.contains("?gzip") test is passed to decodeResponse below, so
                    // the request and response for one URL are handled in matching mode.
                    String body = PrefsUtil.encodeRequest(json,url.contains("?gzip"),flag);

                    // The body is labelled JSON with utf-8 whatever encodeRequest produced.
                    builder = builder.post(RequestBody.create(jsonMediaType, body));
                }
                Request request = builder.build();

                resp = client.newCall(request).execute();
                if (resp != null) {

                    int stateCode = resp.code();
                    LogUtil2.e(TAG,"statusCode: " + stateCode);
                    if (stateCode != HTTP_OK) {
                        // Reading the error body consumes it; it is used only for this log line.
                        LogUtil2.e(TAG,url + "\n requestCode = " + stateCode + "\n" + resp.body().string());
                        netConStr = "";
                    } else {
                        String body = resp.body().string();
                        LogUtil2.e(TAG, "response data:" + body);
                        netConStr = PrefsUtil.decodeResponse(body,url.contains("?gzip"),flag);
                    }
                }
            } catch (Exception e) {
                LogUtil2.e(TAG,"Exception = " + e.getMessage() + " url=" + url);
                e.printStackTrace();

            } finally {
                if (resp != null) {
                    resp.close();
                }
            }
        }

        return netConStr;
    }

    /**
     * Returns postForMsg's result unchanged; the analytics event is a side effect. On a 200 the
     * reported result is the status parsed from the body into ServiceData, staying "0" when the
     * body is empty or unparseable. Otherwise the result is the RepMsg state, such as a 500 or
     * 4097; for a 500, msg stays "" because postForMsgDecoded leaves the text unset on non-200
     * codes.
     */
    public RepMsg postAndReport(Context context, String url, Map<String, Object> params, String jpApiName) {
        long start = System.currentTimeMillis();
        RepMsg repMsg = postForMsg(url,params);
        long end = System.currentTimeMillis();

        // Measured around the whole postForMsg call, so it includes encoding, the network round
        // trip and decoding.
        long total_time = end - start;
        String api_name = jpApiName;
        String result = "0";
        String msg = "";

        if (repMsg.getState() == HTTP_OK) {
            String string = repMsg.getStrA();
            LogUtil2.e(TAG, api_name + "返回数据：" + string);
            if (!TextUtils.isEmpty(string)) {
                ServiceData serviceData = JsonUtils.fromJson2(string, ServiceData.class);
                if (serviceData != null) {
                    result = String.valueOf(serviceData.getStatus());
                    if(serviceData.getMsg() != null){
                        msg = serviceData.getMsg();
                    }
                }
            }
        } else {
            result = String.valueOf(repMsg.getState());
            if(repMsg.getStrA() != null){
                msg = repMsg.getStrA();
            }

        }

        Map<String, Object> reportParams = new HashMap<>(16);
        reportParams.put("api_name", api_name);
        reportParams.put("total_time", total_time);
        reportParams.put("result", result);
        reportParams.put("msg", msg);
        AnalyticsUtil.track(context, "ApiRequest", reportParams);

        return repMsg;
    }

    public RepMsg postForMsg(String url,Map<String, Object> params){
        return this.postForMsgDecoded(url, params, 1);
    }

    /**
     * Returns null only for a non-http URL; unlike postForTextDecoded, failures come back inside a
     * RepMsg rather than as null or "".
     */
    public RepMsg postForMsgDecoded(String url, Map<String, Object> params, int flag) {
        LogUtil2.e(TAG,"url = " + url);
        LogUtil2.e(TAG,"sendDataPost params==" + params);
        RepMsg repMsg = new RepMsg();
        Response resp = null;
        if (url != null && url.startsWith("http")) {
            try {
                Request.Builder builder = new Request.Builder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", USER_AGENT)
                        .addHeader("Connection", "close")
                        .url(url);

                if(params != null){
                    String json = JsonUtils.mapToJsonComplexKeys(params);
                    String body = PrefsUtil.encodeRequest(json,url.contains("?gzip"),flag);

                    builder = builder.post(RequestBody.create(jsonMediaType, body));
                }
                Request request = builder.build();

                resp = client.newCall(request).execute();
                if (resp != null) {

                    int stateCode = resp.code();
                    LogUtil2.e(TAG,"statusCode: " + stateCode);
                    // Recorded before the body is read, so a non-200 answer keeps its real code
                    // while the text stays unset.
                    repMsg.setState(stateCode);

                    if (stateCode != HTTP_OK) {
                        LogUtil2.e(TAG,url + "\n requestCode = " + stateCode + "\n" + resp.body().string());

                    } else {
                        String  netConStr = resp.body().string();
                        netConStr = PrefsUtil.decodeResponse(netConStr,url.contains("?gzip"),flag);
                        LogUtil2.e(TAG,url + " html = " + netConStr);
                        repMsg.setStrA(netConStr);


                    }
                }
            } catch (Exception e) {
                LogUtil2.e(TAG,"Exception = " + e.getMessage() + " url=" + url);
                e.printStackTrace();
                // Overwrites any code set above, so a decoding exception after a 200 reports 4097
                // with the exception text.
                repMsg.setState(4097);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    LogUtil2.e(TAG, "sendDataGetC err:" + e.getMessage());
                    repMsg.setStrA(e.getMessage());
                } else {
                    repMsg.setStrA("未知异常");
                }

            } finally {
                if (resp != null) {
                    resp.close();
                }
            }
        } else {
            return null;
        }
        return repMsg;
    }

    /**
     * Plain GET with no parameter encoding; unlike the POST paths, a 200 body is stored raw
     * without decodeResponse.
     */
    public RepMsg getForMsg(String url) {
        LogUtil2.e(TAG,"get url = " + url);
        RepMsg repMsg = new RepMsg();
        Response resp = null;
        if (url != null && url.startsWith("http")) {
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("User-Agent", USER_AGENT)
                        .addHeader("Connection", "close")
                        .build();

                resp = client.newCall(request).execute();
                if (resp != null) {

                    int stateCode = resp.code();
                    repMsg.setState(stateCode);
                    LogUtil2.e(TAG, "http resp code = " + stateCode);
                    // Non-200 codes are kept in the state with no text, as in postForMsgDecoded.
                    if (stateCode == HTTP_OK) {
                        String netConStr = resp.body().string();
                        repMsg.setStrA(netConStr);
                    }
                }
            } catch (Exception e) {
                // Uses the same 4097 state and message rule as postForMsgDecoded, so callers can
                // handle GET and POST failures alike.
                repMsg.setState(4097);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    LogUtil2.e(TAG, "sendDataGetC err:" + e.getMessage());
                    repMsg.setStrA(e.getMessage());
                } else {
                    repMsg.setStrA("未知异常");
                }
            } finally {
                if (resp != null) {
                    resp.close();
                }
            }
        } else {
            return null;
        }
        return repMsg;
    }

}
