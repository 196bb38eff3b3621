/*
 * Loads and shows one interstitial ad for a single ad position. loadAd either asks the server,
 * whose callback then reads the position from the database, or reads the database first and asks
 * the server only when it finds nothing. Either way preReadAds picks one unread ad by weighted
 * random choice and downloads its first image on a worker thread. The result comes back through a
 * Handler, which sets isAdLoaded and notifies the listener. show then launches
 * InterstitialInActivity with the picked ad, so setAdListener and a finished load must come before
 * show.
 */
package com.evtatix.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.ThreadPool;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告
 */
public class InterstitialInAd {
    private static final String TAG = InterstitialInAd.class.getSimpleName();
    private final Context mContext;
    private final int mAdUnitId; /* 广告位ID */

    /**
     * Set only by the Handler after a download; show does nothing while it is false.
     */
    private boolean isAdLoaded; /* 是否加载完成 */

    private AdsDbUtils mDbUtils;

    private InterstitialInAdListener mInterstitialInAdListener; /* 广告监听器 */

    /**
     * Holds at most one id: the constructor's adsId, when it is positive.
     */
    private List<Integer> positionList = new ArrayList<>();                                 //广告位ID列表
    private List<AdsDbEntity> adsList = new ArrayList<>();                                  //数据库广告列表
    /**
     * Both are set by preReadAds and read by show. mTargetAdsInfo is set only when the picked ad
     * has an image URL.
     */
    private AdsSdkContent mTargetAdsInfo;                                 //加载成功的广告的广告内容
    private AdsDbEntity mAdDbInfo;                                          //加载成功的广告的数据库实体


    /**
     * 初始化
     */
    public InterstitialInAd(@NonNull Context context, @NonNull int adsId) {
        mContext = context;
        mAdUnitId = adsId;
        mDbUtils = new AdsDbUtils(context, AdInConst.DB_AD_PATH);

        if (mAdUnitId > 0)
            positionList.add(adsId);

    }

    /**
     * true always asks the server. false reads the database and runs preReadAds directly when rows
     * exist, otherwise falls back to the server. With an empty positionList the database path does
     * nothing and the listener hears nothing.
     */
    public void loadAd(Boolean isServer) {
        if (isServer) {
            //向后台请求广告
            new NetUtil().reqAds(mContext, positionList, reqAdsCallBack);
        } else {
            if (positionList.size() > 0) {
                List<AdsDbEntity> adsDBList = mDbUtils.getInAds(positionList);
                if (adsDBList.size() > 0) {
                    adsList.clear();
                    adsList.addAll(adsDBList);
                    preReadAds();
                } else {
                    //数据库无广告
                    new NetUtil().reqAds(mContext, positionList, reqAdsCallBack);
                }
            }

        }
    }

    //默认向后台请求广告
    public void loadAd() {
        loadAd(true);
    }

    public void setAdListener(InterstitialInAdListener mInterstitialInAdListener) {
        this.mInterstitialInAdListener = mInterstitialInAdListener;
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public void show(Activity mActivity) {
        LogUtil.e(TAG, "展示In插屏广告");

        // mAdDbInfo and mTargetAdsInfo come from the same preReadAds run that started the
        // download. The read list is copied into an ArrayList because actionStart takes one for
        // the Intent.
        if (mActivity != null && isAdLoaded) {
            List<String> readedList = mAdDbInfo.getReadedList();
            ArrayList<String> list = new ArrayList<>();
            if (readedList != null) {
                list.addAll(readedList);
            }

            InterstitialInActivity.actionStart(mActivity, mAdUnitId, mTargetAdsInfo, list, mInterstitialInAdListener);
        }

    }

    //请求广告的回调接口
    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        @Override
        public void onReqResult(int resultCode) {
            LogUtil.e(TAG, "onReqResult:" + resultCode);
            // If no listener is set when the response arrives, the result is dropped and
            // preReadAds never runs, so setAdListener must come before loadAd.
            if (mInterstitialInAdListener == null)
                return;

            // Any other result code is only logged.
            if (resultCode == 1) {
                //监听广告请求结果并去数据库中拉取广告位的广告
                List<AdsDbEntity> adsDBList = mDbUtils.getInAds(positionList);
                if (adsDBList != null && adsDBList.size() > 0) {
                    // The fresh rows replace the list, as the database path does.
                    adsList.clear();
                    adsList.addAll(adsDBList);
                    preReadAds();
                }
            }

        }
    };

    /**
     * 预读广告
     */
    private void preReadAds() {

        LogUtil.e(TAG, "preReadAds");

        LogUtil.e(TAG, "adsList:" + adsList);

        if (adsList.size() > 0) {
            AdsSdkContent targetAdsInfo = null;

            // Only the first entry is used; positionList holds at most one id. A missing read list
            // is treated as empty, so every ad is a candidate.
            mAdDbInfo = adsList.get(0);
            AdsIn inAds = mAdDbInfo.getAdsContent();
            List<String> readedList = mAdDbInfo.getReadedList();
            if (readedList == null) {
                readedList = new ArrayList<>();
            }

            inAds.getInfo();

            LogUtil.e(TAG, "type:" + inAds.getType());
            // Only type 4 is handled. Any other type leaves targetAdsInfo null, and no ad loads.
            // Without a target, as when every ad was read, the listener gets NO_FILL.
            if (inAds.getType() == 4) {
                List<AdsSdkContent> adsSdkContentList = inAds.getInfo();
                if (adsSdkContentList != null && adsSdkContentList.size() > 0) {
                    // 随机获取一个广告
                    int random = (int) (Math.random() * 99);
                    LogUtil.e(TAG, "断开VPN换量广告的随机数 === " + random);
                    int rangeAccum = 0;
                    for (int i = 0; i < adsSdkContentList.size(); i++) {
                        // 跳过读过的广告
                        if (!readedList.contains(adsSdkContentList.get(i).getCode())) {
                            rangeAccum += adsSdkContentList.get(i).getChance();
                            if (random <= rangeAccum) {
                                targetAdsInfo = adsSdkContentList.get(i);
                                break;
                            }
                        }
                    }
                }
            }

            LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);
            //加载广告的图片
            if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
                mTargetAdsInfo = targetAdsInfo;

                List<String> imgUrls = targetAdsInfo.getImgUrls();

                LogUtil.e(TAG, "加载图片：" + imgUrls.get(0));
                glideDownImg(mContext, imgUrls.get(0));
            } else if (mInterstitialInAdListener != null) {
                mInterstitialInAdListener.onInterstitialFailed(InterstitialInAd.this, AdInError.NO_FILL);
            }
        }

    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that constructs this
     * object, and the download thread reports back through it. Code 4097 is the message id both
     * sides use; arg1 1 means a file came back and 0 means none did.
     */
    private Handler mInterstitialHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // 图片下载完成
                case 4097:
                    if (msg.arg1 == 1) {
                        isAdLoaded = true;
                        if (mInterstitialInAdListener != null)
                            mInterstitialInAdListener.onInterstitialLoaded();
                    } else if (msg.arg1 == 0) {
                        isAdLoaded = false;
                        // This failure passes nulls to onInterstitialFailed, unlike the NO_FILL
                        // path.
                        if (mInterstitialInAdListener != null)
                            mInterstitialInAdListener.onInterstitialFailed(null, null);
                    }

                    break;
            }
            return true;
        }
    });

    private void glideDownImg(final Context context, final String url) {

        // get() blocks until the download ends, so it runs on a pool thread and not on the
        // caller's.
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    // Integer.MIN_VALUE is Glide's original-size value, so the image is fetched
                    // without resizing.
                    file = Glide.with(context)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    //向应用主线程发送下载图片结果
                    Message message = mInterstitialHandler.obtainMessage();
                    message.what = 4097;

                    if (file != null) {
                        LogUtil.e(TAG, "下载成功");
                        message.arg1 = 1;
                    } else {
                        LogUtil.e(TAG, "下载失败");
                        message.arg1 = 0;
                    }

                    mInterstitialHandler.sendMessage(message);
                }
            }
        });
    }

    /* 插屏广告监听器 */
    public interface InterstitialInAdListener {
        //广告即将开始请求
        void onInterstitialStartLoad(String vendorName, String code);

        //广告请求错误
        void onInterstitialOneErr(InterstitialInAd interstitialInAd, int error);

        //广告资源加载完成
        void onInterstitialLoaded();

        //广告展示出来
        void onInterstitialShown(InterstitialInAd interstitialInAd);

        //广告点击事件
        void onInterstitialClicked(InterstitialInAd interstitialInAd, AdsSdkContent adsSdkContent);

        //广告被销毁
        void onInterstitialDismissed(InterstitialInAd interstitialInAd);

        //广告加载自始至终失败
        void onInterstitialFailed(InterstitialInAd interstitialInAd, AdInError adInError);
    }
}
