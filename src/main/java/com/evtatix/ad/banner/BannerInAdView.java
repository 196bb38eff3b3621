/*
 * Shows a single image banner ad inside a FrameLayout. loadAd reads the ad rows for the unit ID
 * from the local database. If the AdsCache singleton has not marked that unit, it first requests
 * ads over the network and reads the database once the callback reports success. preReadAds takes
 * the first row, picks one of its entries by weighted chance while skipping codes already recorded
 * as read, and hands that entry's first image URL to a worker thread for download. The worker
 * posts the result to a Handler, which on success marks the ad loaded, notifies the listener and
 * runs showBanner to decode, round and size the image. Closing the banner stores the entry's code
 * in the read list so that later draws skip it.
 */
package com.evtatix.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.R;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.BitmapFillet;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.ThreadPool;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.view.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so the constructor can route clicks on both the close button
 * and the banner image to onClick.
 */
public class BannerInAdView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = BannerInAdView.class.getSimpleName();
    private final Context mContext;
    private final FrameLayout mWrapView;
    private final ImageView mBannerImg;
    private final ImageView mCloseImg;

    private BannerAdInListener mBannerAdInListener;
    private String mName;

    private AdsIn mTargetAdIn;
    private AdsSdkContent mTargetAdsInfo;
    /**
     * Rows for the current unit, replaced as a whole on each successful load; preReadAds only uses
     * element 0.
     */
    private List<AdsDbEntity> adsList = new ArrayList<>();
    /**
     * The database row chosen in preReadAds; updateAdRead does nothing while it is null.
     */
    private AdsDbEntity mAdDbInfo;
    private AdsDbUtils mDbUtils;
    /**
     * Set by destroyAd; showBanner checks it so a destroyed view does not display a late download.
     */
    private boolean isDestroy;
    /**
     * Null until a download finishes, then true or false; isAdLoaded treats null as false.
     */
    private Boolean isAdLoaded;
    private BannerStyle mBannerStyle;
    private int mUnitId;
    /**
     * Read in applyBitmap and setHeight: when true, the bitmap is scaled to the view's measured
     * size and the wrapper keeps the measured height, unless the ad content configures a width or
     * height.
     */
    private boolean fixedHeight =false;

    /**
     * Each style except Normal maps in applyBitmap to its own corner argument for
     * BitmapFillet.fillet; Normal or a null style leaves the bitmap unrounded.
     */
    public enum BannerStyle {
        Normal, //一般
        RoundTop,//上两个圆角
        RoundBottom,//下两个圆角
        RoundLeft,//左两个圆角
        RoundRight,//右两个圆角
        Round//全部是圆角
    }

    /**
     * 设置广告图片 显示高度根据显示宽高+比例计算  还是固定高度
     * @param fixedHeight
     */
    public void setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setAdUnitId(int mUnitId) {
        // loadAd, isAdCacheed, the request callback and updateAdRead all key on this ID, which
        // stays 0 until set.
        this.mUnitId = mUnitId;
    }

    public String getName() {
        // mName is filled only by showBanner, so this returns an empty string until a banner has
        // been displayed.
        return mName == null ? "" : mName;
    }

    public BannerInAdView(Context context) {
        this(context, null);
    }


    public BannerInAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerInAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflates the layout with this view as parent, so the wrapper, banner and close views
        // become children of this FrameLayout.
        View view = View.inflate(mContext, R.layout.ad_layout_banner, this);
        mWrapView = (FrameLayout) view.findViewById(R.id.id_rl_home_banner_wrapper);
        mBannerImg = (ImageView) view.findViewById(R.id.iv_banner_ads);
        mCloseImg = (ImageView) view.findViewById(R.id.iv_banner_close);
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        mCloseImg.setOnClickListener(this);
        mBannerImg.setOnClickListener(this);
    }

    public void loadAd() {
        AdsCache adsCache = AdsCache.getInstance();
        // A unit is marked in AdsCache only after a successful network request, so a marked unit
        // is served from the database without another request.
        if (adsCache.isUpdateAd(mUnitId)) {
            LogUtil.e(TAG, "本次启动App，取到了广告");
            List<AdsDbEntity> temp = mDbUtils.getInAds(mUnitId);
            // An empty result reports NO_FILL and nothing is downloaded.
            if (temp.size() > 0) {
                adsList.clear();
                adsList.addAll(temp);
                preReadAds();
            } else if (mBannerAdInListener != null) {
                mBannerAdInListener.onError(BannerInAdView.this, AdInError.NO_FILL);
            }
        } else {
            LogUtil.e(TAG, "本次启动App，未取到广告，请求广告");
            NetUtil netUtil = new NetUtil();
            // The result arrives in reqAdsCallBack, which marks the unit and then repeats the
            // database read.
            netUtil.reqAds(mContext, mUnitId, reqAdsCallBack);
        }
    }

    public void setBannerAdInListener(BannerAdInListener bannerAdInListener) {
        mBannerAdInListener = bannerAdInListener;
    }

    public boolean isAdLoaded() {
        return isAdLoaded != null && isAdLoaded;
    }

    /**
     * True when loadAd would read the database instead of requesting ads over the network.
     */
    public boolean isAdCacheed() {
        AdsCache adsCache = AdsCache.getInstance();
        return adsCache.isUpdateAd(mUnitId);
    }

    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {

        @Override
        public void onReqResult(int resCode) {
            LogUtil.e(TAG, "onReqResult:" + resCode);
            // Only code 1 counts as success; any other code reports SERVER_ERROR. Success marks
            // the unit before the database read, so later loadAd calls skip the request even if
            // this read finds no rows.
            if (resCode == 1) {
                AdsCache.getInstance().addUpdateAds(mUnitId);
                List<AdsDbEntity> temp = mDbUtils.getInAds(mUnitId);
                if (temp != null && temp.size() > 0) {
                    adsList.clear();
                    adsList.addAll(temp);
                    preReadAds();

                } else if (mBannerAdInListener != null) {
                    mBannerAdInListener.onError(BannerInAdView.this, AdInError.NO_FILL);
                }
            } else if (mBannerAdInListener != null) {
                mBannerAdInListener.onError(BannerInAdView.this, AdInError.SERVER_ERROR);
            }
        }
    };

    public void destroy() {

    }


    /**
     * Picks one entry to show and starts its download; an empty adsList does nothing and calls no
     * listener.
     */
    private void preReadAds() {
        LogUtil.e(TAG, "preReadAds");
        LogUtil.e(TAG, "adsList:" + adsList);
        if (adsList.size() > 0) {
            mAdDbInfo = adsList.get(0);
            mTargetAdIn = mAdDbInfo.getAdsContent();
            List<String> temp = mAdDbInfo.getReadedList();
            // Codes in this list were stored by updateAdRead when the banner was closed, and they
            // take no part in the draw.
            List<String> readedList = temp == null ? new ArrayList<String>() : temp;
            LogUtil.e(TAG, "type:" + mTargetAdIn.getType());
            AdsSdkContent targetAdsInfo = null;
            List<AdsSdkContent> ads = mTargetAdIn.getInfo();
            if (ads != null && ads.size() > 0) {
                // random is 0 to 98. Each unread entry, in order, adds its chance to sum, and the
                // first entry whose running sum reaches random wins. Example: chances 30, 50, 20
                // with random 45 give sums 30 then 80, so the second entry is picked. Read entries
                // add nothing, so when some are skipped the sum may never reach random and no
                // entry is chosen.
                int random = (int) (Math.random() * 99);
                LogUtil.e(TAG, "断开VPN换量广告的随机数 === " + random);
                int sum = 0;
                for (int i = 0; i < ads.size(); i++) {
                    LogUtil.e(TAG, "chance:" + ads.get(i).getChance());
                    if (!readedList.contains(ads.get(i).getCode())) {
                        sum += ads.get(i).getChance();
                        if (random <= sum) {
                            targetAdsInfo = ads.get(i);
                            break;
                        }
                    }
                }
            }
            LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);
            // Only the first image URL is used; if no entry was chosen or it has no URLs, NO_FILL
            // is reported.
            if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
                mTargetAdsInfo = targetAdsInfo;
                LogUtil.e(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
                glideDownImg(mContext, targetAdsInfo.getImgUrls().get(0));
            } else if (mBannerAdInListener != null) {
                mBannerAdInListener.onError(BannerInAdView.this, AdInError.NO_FILL);
            }
        }
    }

    /**
     * downloadOnly(...).get() blocks until Glide has the file, so it runs on a ThreadPool thread.
     * The finally block always posts message 4097, with arg1 1 when a file exists and 0 on failure
     * or exception.
     */
    private void glideDownImg(final Context context, final String url) {
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = mInterstitialHandler.obtainMessage();
                    msg.what = 4097;
                    if (file != null) {
                        LogUtil.e(TAG, "下载成功");
                        msg.arg1 = 1;
                    } else {
                        LogUtil.e(TAG, "下载失败");
                        msg.arg1 = 0;
                    }
                    mInterstitialHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created without an explicit Looper, so messages are handled on the thread that constructed
     * the view, which is where the listener calls and view updates below run.
     */
    private Handler mInterstitialHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    if (msg.arg1 == 1) {
                        // onAdLoaded fires before showBanner, so the listener hears of a loaded ad
                        // before the image is decoded and sized; exceptions from showBanner are
                        // only logged.
                        isAdLoaded = true;
                        if (mBannerAdInListener != null) {
                            mBannerAdInListener.onAdLoaded(BannerInAdView.this);
                        }
                        if (mTargetAdsInfo != null && mTargetAdsInfo.getImgUrls() != null && mTargetAdsInfo.getImgUrls().size() > 0) {
                            try {
                                showBanner();
                            } catch (Exception e) {
                                LogUtil.e(TAG, "显示广告异常");
                            }
                        }
                    } else if (msg.arg1 == 0) {//下载失败
                        isAdLoaded = false;
                        if (mBannerAdInListener != null) {
                            mBannerAdInListener.onError(BannerInAdView.this, AdInError.NETWORK_ERROR);
                        }

                    }
                    break;
            }
            return true;
        }
    });


    /**
     * Does nothing after destroyAd. Otherwise it loads the image URL again through Glide as a
     * bitmap and applies it asynchronously in the SimpleTarget.
     */
    private void showBanner() {
        LogUtil.e(TAG, "url:" + mTargetAdsInfo.getImgUrls().get(0));
        if (!isDestroy) {
            mName = mTargetAdsInfo.getName();
            mWrapView.setVisibility(View.VISIBLE);
            // The close button is shown and given its drawable only when allowClose is 1;
            // otherwise its visibility stays as the layout set it.
            if (mTargetAdsInfo.getAllowClose() == 1) {//允许关闭
                mCloseImg.setVisibility(View.VISIBLE);
                try {
                    Glide.with(mContext).load(R.drawable.ad_close)
                            .asBitmap().transform(new RoundedCornersTransformation(mContext, 20, 0,
                            RoundedCornersTransformation.CornerType.TOP_RIGHT)).into(mCloseImg);
                } catch (Exception e) {
                }
            }
            try {
                LogUtil.e(TAG, "全部是圆角 style:" + mBannerStyle);
                Glide.with(mContext).load(
                        mTargetAdsInfo.getImgUrls().get(0)).asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {

                        applyBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            // With fixedHeight the bitmap is first scaled to this view's measured
                            // size, so the corner rounding applies to the scaled image.
                            if (fixedHeight) {
                                resource = BitmapFillet.setImgSize(resource, getMeasuredWidth(), getMeasuredHeight());
                            }
                            LogUtil.e(TAG, "style:" + mBannerStyle);
                            if (mBannerStyle == BannerStyle.Round) {
                                resource = BitmapFillet.fillet(resource, 20, 15);
                            } else if (mBannerStyle == BannerStyle.RoundTop) {
                                resource = BitmapFillet.fillet(resource, 20, 3);
                            } else if (mBannerStyle == BannerStyle.RoundBottom) {
                                resource = BitmapFillet.fillet(resource, 20, 12);
                            } else if (mBannerStyle == BannerStyle.RoundLeft) {
                                resource = BitmapFillet.fillet(resource, 20, 5);
                            } else if (mBannerStyle == BannerStyle.RoundRight) {
                                resource = BitmapFillet.fillet(resource, 20, 10);
                            }
                            // The bitmap is set as the background rather than the image source,
                            // and the wrapper is then sized from the final bitmap's dimensions.
                            mBannerImg.setBackground(new BitmapDrawable(mContext.getResources(), resource));
                            setHeight(resource.getHeight(), resource.getWidth());
                        }
                        // onShowBanner fires even when the bitmap is null.
                        if (mBannerAdInListener != null) {
                            mBannerAdInListener.onShowBanner(BannerInAdView.this);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * The configured width and height come from the ad content in dp and are converted to pixels;
     * a value of 0 or less means not configured. Each product is computed in int before the double
     * division, and the cast truncates.
     */
    private void setHeight(int resHeight, int resWidth) {
        ViewGroup.LayoutParams layoutParams = mWrapView.getLayoutParams();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        LogUtil.e(TAG, "wrap W:" + w + ",H: " + h);
        LogUtil.e(TAG, "res W:" + resWidth + ",H: " + resHeight);
        int H = DeviceInfoUtils.dip2px(mContext, mTargetAdIn.getHeight());
        int W = DeviceInfoUtils.dip2px(mContext, mTargetAdIn.getWidth());
        LogUtil.e(TAG, "target  H:" + H + ", W:" + W);
        if (H > 0 && W > 0) {//高宽固定
            layoutParams.height = H;
            layoutParams.width = W;
        } else if (H > 0 && W <= 0) {//高固定
            layoutParams.height = H;
            // Keeps the image's aspect ratio at the fixed height. Example: a 750x300 image and H 450
            // give width 450 * 750 / 300 = 1125.
            layoutParams.width = (int) (1.0 * (H * resWidth) / resHeight);
        } else if (H <= 0 && W > 0) {//宽固定
            // Example: W 1080 and a 750x300 image give height 1080 * 300 / 750 = 432.
            layoutParams.height = (int) (1.0 * (W * resHeight) / resWidth);
            layoutParams.width = W;
        }else if(fixedHeight) {
            layoutParams.height = h;
        } else {//都没有配置  按比例缩放
            // Otherwise the height follows the measured width at the image's ratio, and the width
            // is left as the layout set it. Example: width 1080 and a 1000x250 image give 270.
            layoutParams.height = (int) (1.0 * (w * resHeight) / resWidth);
        }
    }

    public int getPicHeight() {
        // Returns the height that setHeight assigned, or the layout's own value before any banner
        // is shown.
        return mWrapView.getLayoutParams().height;
    }


    /**
     * 设置banner广告样式
     *
     * @param bannerStyle
     */
    public void setBannerStyle(BannerStyle bannerStyle) {
        // Read only in applyBitmap, so a change made after a banner is shown takes effect only for
        // the next displayed banner.
        mBannerStyle = bannerStyle;
    }

    @Override
    public void onClick(View view) {
        // Closing hides this whole view, not only the wrapper, then notifies the listener and
        // records the entry as read.
        if (view.getId() == R.id.iv_banner_close) {//点击关闭banner
            BannerInAdView.this.setVisibility(GONE);
            if (mBannerAdInListener != null) {
                mBannerAdInListener.onBannerDismissed(BannerInAdView.this);
            }
            updateAdRead();
        } else if (view.getId() == R.id.iv_banner_ads) {//点击横幅
            // A null URL is reported to the listener as an empty string.
            String url = mTargetAdsInfo.getUrl();
            if (mBannerAdInListener != null) {
                mBannerAdInListener.onAdClicked(BannerInAdView.this, url == null ? "" : url);
            }
        }
    }

    /**
     * 更新已读的广告
     **/
    private void updateAdRead() {
        // When the row has a read list, it is extended in place. The code is added only once, and
        // the whole list is written as JSON under the unit ID.
        if (mAdDbInfo != null) {
            List<String> temp = mAdDbInfo.getReadedList();
            boolean isReaded;
            List<String> readedList;
            if (temp != null) {
                isReaded = temp.contains(mTargetAdsInfo.getCode());
                readedList = temp;
            } else {
                isReaded = false;
                readedList = new ArrayList<>();
            }
            if (!isReaded) {
                readedList.add(mTargetAdsInfo.getCode());
                mDbUtils.updateReadAds(String.valueOf(mUnitId), InvpnJsonUtils.objToJsonGeneral(readedList));
            }
        }
    }

    private void convertErrCode(int errCode) {
        switch (errCode) {
            default:
                if (mBannerAdInListener != null) {
                }
                return;
        }
    }

    //销毁
    public void destroyAd() {
        // Only stops a pending showBanner from displaying; downloads and the onAdLoaded and
        // onError calls still run.
        isDestroy = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Enter key reports a click just as tapping the banner does, guarded against having no
        // chosen entry; the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mBannerAdInListener != null && mTargetAdsInfo != null) {
                String url = mTargetAdsInfo.getUrl();
                mBannerAdInListener.onAdClicked(BannerInAdView.this, url == null ? "" : url);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
