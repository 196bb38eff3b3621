/*
 * Requests ad details for one or more ad positions from the ad server and stores the returned ads
 * in the local ad database. The HTTP call runs on ThreadPool. Its outcome is packed into a Message
 * code and sent to a Handler. On success, the Handler first writes the ads that match the
 * requested positions through AdsDbUtils, then reports the code to ReqAdsCallBack.
 */
package com.evtatix.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.BllInVpn;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.SPUtils;
import com.evtatix.ad.common.ThreadPool;
import com.evtatix.ad.common.TimeUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsServiceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetUtil {
    private static final String AD_DETAIL = "v4/ad/adDetail.do";
    private static final String TAG = NetUtil.class.getSimpleName();

    /**
     * Wraps the single position in a one-element list and delegates to the list overload.
     */
    public void reqAds(final Context context, @NonNull final Integer positionId, final ReqAdsCallBack callBack) {
        List<Integer> positionIds = new ArrayList<>();
        positionIds.add(positionId);
        reqAds(context, positionIds, callBack);
    }

    public void reqAds(final Context context, final List<Integer> positions, final ReqAdsCallBack callBack) {
        // The Handler is built without an explicit Looper, so it binds to the calling thread's
        // Looper. reqAds must therefore be called on a thread that has one, and both the database
        // write and the callback run there.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // With no callback the message is only dropped, so no ads are written to the
                // database either.
                if (callBack != null) {
                    LogUtil.e(TAG, "what:" + msg.what + ",obj:" + msg.obj);
                    switch (msg.what) {
                        case 1:
                            // The database write is issued before onReqResult(1) is called.
                            updateAds(context, positions, (List<AdsIn>) msg.obj);
                            callBack.onReqResult(1);
                            break;
                        case 4097:
                            callBack.onReqResult(4097);
                            break;
                        case 4098:
                            callBack.onReqResult(4098);
                            break;
                        default:
                            callBack.onReqResult(msg.what);
                            break;
                    }
                }
                return true;
            }
        });

        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // 请求参数
                Map<String, Object> prams = new HashMap<>(2);
                prams.put("edition", SPUtils.getInstance(context).getStrDf(context, "key_edition", ""));
                prams.put("os", "ANDROID");
                prams.put("idfa", "");
                prams.put("mac", DeviceInfoUtils.getMacAddr(context));
                prams.put("position", positions);
                prams.put("time", TimeUtil.getSystemTime());//请求广播时间
                // Sends whatever ID AdsCache holds at send time, which is 0 if setUserId was never
                // called.
                prams.put("userId", AdsCache.getInstance().getUserId());

                // The debug flag chooses between the development server and the production server,
                // unless the key_ad_host setting points the SDK at another one.
                String urlBase = SPUtils.getInstance(context).getStrDf(context, "key_ad_host",
                        LogUtil.isServerDebug() ? "https://devws.adservice.example/" : "https://ws.adservice.example/");
                BllInVpn bll = new BllInVpn();
                AdsServiceData serviceData = bll.getServiceData(context, urlBase + AD_DETAIL, prams, AdsServiceData.class);
                Message msg = handler.obtainMessage();

                // Result codes: a null response gives 4097, and status 1 with a non-empty ad list
                // gives 1 with the list as obj. Status 1 without ads gives 4098, and any other
                // status is passed through as the code.
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null && serviceData.getFields().getAd() != null &&
                                serviceData.getFields().getAd().size() > 0) {
                            msg.what = 1;
                            msg.obj = serviceData.getFields().getAd();
                        } else {
                            msg.what = 4098;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                    }
                } else {
                    msg.what = 4097;
                }
                handler.sendMessage(msg);
            }
        });
    }

    private void updateAds(Context context, List<Integer> positions, List<AdsIn> ads) {
        List<AdsDbEntity> adsEntities = new ArrayList<>();
        // Ads whose position was not requested are dropped, and a null or empty list yields no
        // entities.
        if (ads != null && ads.size() > 0) {
            for (AdsIn ad : ads) {
                if (positions.contains(ad.getPosition())) {
                    AdsDbEntity entity = new AdsDbEntity();
                    entity.setPosition(ad.getPosition());
                    entity.setAdsContent(ad);
                    adsEntities.add(entity);
                }
            }
        }

        // The database is opened only when at least one entity needs writing.
        if (adsEntities.size() > 0) {
            AdsDbUtils adsDbUtils = new AdsDbUtils(context, AdInConst.DB_AD_PATH);
            adsDbUtils.updateAds(adsEntities);
        }
    }

}
