/*
 * Loads native ads for a list of unit IDs, either by asking the network or by reading rows already
 * stored in a local ad database, and passes their contents to a registered listener. loadAd picks
 * the order: network first, or cache first with a network request when the database has no rows.
 * The network path reports through reqAdsCallBack, which re-reads the database for the same units
 * on code 1. Each successful path replaces adsList, sets isAdLoaded and calls onLoadAds.
 * getCacheAds later returns the same contents from adsList. Set the listener before loadAd,
 * because every callback checks it at the moment it fires.
 */
package com.evtatix.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.interstitial.InterstitialInAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告
 */
public class NativeInAd {
    private static final String TAG = NativeInAd.class.getSimpleName();
    private final Context mContext;

    /**
     * When null, results are dropped and failures are not reported.
     */
    private NativeInAdListener mNativeInAdListener;
    /**
     * Unit IDs used both for the network request and for the database query.
     */
    private List<Integer> mUnitIdList = new ArrayList<>();
    /**
     * Rows from the last successful load; getCacheAds reads them.
     */
    private List<AdsDbEntity> adsList = new ArrayList<>();

    /**
     * True after a load has delivered rows; until then getCacheAds returns an empty list.
     */
    private boolean isAdLoaded;
    private AdsDbUtils mDbUtils;

    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        @Override
        public void onReqResult(int code) {
            LogUtil.e(TAG, "onReqResult:" + code);
            // Any code other than 1, and code 1 with no stored rows, both fall through to
            // NETWORK_ERROR with a null first argument.
            if (code == 1) {

                List<AdsDbEntity> reqAdList = mDbUtils.getInAds(mUnitIdList);
                if (reqAdList != null && reqAdList.size() > 0) {
                    // The fresh rows replace the list, as the cache path does. isAdLoaded is set
                    // only after onNativeLoaded returns, so a listener checking isAdLoaded() inside
                    // that callback still sees the earlier value.
                    adsList.clear();
                    adsList.addAll(reqAdList);
                    onLoadAds(reqAdList);
                    isAdLoaded = true;
                    return;
                }

            }

            if (mNativeInAdListener != null) {
                //网络连接错误
                mNativeInAdListener.onNativeFailed(null, AdInError.NETWORK_ERROR);
            }
        }
    };
    private InterstitialInAd.InterstitialInAdListener mInterstitialInAdListener;
    private Handler mInterstitialHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 4097 is handled: arg1 1 marks loaded, arg1 0 clears it, and other arg1
            // values change nothing; returning true marks every message as handled.
            switch (msg.what) {
                case 4097:
                    if (msg.arg1 == 1) {
                        isAdLoaded = true;
                        if (mInterstitialInAdListener != null) {
                            mInterstitialInAdListener.onInterstitialLoaded();
                        }
                    } else if (msg.arg1 == 0) {
                        isAdLoaded = false;
                        if (mInterstitialInAdListener != null) {
                            mInterstitialInAdListener.onInterstitialFailed(null, null);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public NativeInAd(@NonNull Context context) {
        mContext = context;
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
    }

    public NativeInAd(@NonNull Context context, @NonNull List<Integer> unitIdList) {
        mContext = context;
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        // The IDs are copied into this object's own list, so later changes to the caller's list do
        // not reach it.
        if (unitIdList.size() > 0) {
            mUnitIdList.addAll(unitIdList);
        }
    }

    public void setUnitIdList(List<Integer> unitIdList) {
        // Null or empty input keeps the previous IDs.
        if (unitIdList != null && unitIdList.size() > 0) {
            mUnitIdList.clear();
            mUnitIdList.addAll(unitIdList);
        }
    }

    /**
     * @param isReqSdkFirst true：优先请求sdk；false：优先加载缓存
     */
    public void loadAd(Boolean isReqSdkFirst) {
        if (isReqSdkFirst) {
            NetUtil mNetUtil = new NetUtil();
            mNetUtil.reqAds(mContext, mUnitIdList, reqAdsCallBack);
        } else {
            //缓存sdk广告是否可以加载，可以，就加载；不可以，重新加载
            if (mUnitIdList.size() > 0) {
                List<AdsDbEntity> reqAdList = mDbUtils.getInAds(mUnitIdList);
                if (reqAdList.size() > 0) {
                    adsList.clear();
                    adsList.addAll(reqAdList);
                    // Here isAdLoaded is set before onLoadAds, so a listener sees true inside
                    // onNativeLoaded; the rows are delivered synchronously within this call.
                    isAdLoaded = true;
                    //加载广告
                    onLoadAds(adsList);
                } else {
                    NetUtil mNetUtil = new NetUtil();
                    mNetUtil.reqAds(mContext, mUnitIdList, reqAdsCallBack);
                }
            }
        }

    }

    /**
     * 默认情况：优先请求sdk
     */
    public void loadAd() {
        loadAd(true);
    }

    public void setAdListener(NativeInAdListener nativeInAdListener) {
        this.mNativeInAdListener = nativeInAdListener;
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public boolean isCaheAds() {

        boolean isCache = false;

        // Queries the database on every call and changes neither adsList nor isAdLoaded; an empty
        // unit list gives false without a query.
        if (mUnitIdList.size() > 0) {
            List<AdsDbEntity> reqAdList = mDbUtils.getInAds(mUnitIdList);
            if (reqAdList.size() > 0)
                isCache = true;
        }

        return isCache;
    }

    public List<AdsIn> getCacheAds() {

        List<AdsIn> adsList = new ArrayList<>();

        // Both a non-empty adsList and the loaded flag are required; the result is a new list that
        // skips null rows.
        if (this.adsList.size() > 0 && isAdLoaded()) {

            for (AdsDbEntity adsDbEntity : this.adsList) {
                if (adsDbEntity != null) {
                    adsList.add(adsDbEntity.getAdsContent());
                }
            }

        }

        return adsList;
    }
///==============================广告展示通知相关

    /**
     * 回调 加载广告成功
     *
     * @param adsDbList 数据库里的数据
     */
    private void onLoadAds(List<AdsDbEntity> adsDbList) {

        // Without a listener nothing is converted; skipped null rows can make the delivered list
        // shorter than adsDbList.
        if (mNativeInAdListener != null) {

            List<AdsIn> adsList = new ArrayList<>();

            for (AdsDbEntity adsDbEntity : adsDbList) {
                if (adsDbEntity != null) {

                    adsList.add(adsDbEntity.getAdsContent());
                }
            }
            mNativeInAdListener.onNativeLoaded(adsList);
        }

    }


}
