/*
 * A FrameLayout that shows one floating image ad for one unit ID. load() reads rows from the local
 * database when AdsCache marks the unit as updated; otherwise it asks the network, and the
 * callback marks the unit after rows arrive. preReadAds draws one creative from the first row at
 * weighted random, skipping codes the user has already closed. setAdPic then loads that creative's
 * first image with Glide. On success the view becomes visible, setAdEdge sizes and places it, and
 * the listener is told. Closing hides the view and stores the creative's code in the row's read
 * list, so later draws skip it. Call setAdUnitId before load; set alignment and margin before the
 * image arrives.
 */
package com.evtatix.ad.suspend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.R;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮广告
 */

public class SuspendAdsView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = SuspendAdsView.class.getSimpleName();
    private final Context mContext;
    private List<AdsDbEntity> adsList = new ArrayList<>();

    private boolean isAdLoaded;

    /**
     * Only code 1 with stored rows shows an ad. Any other code gives the listener SERVER_ERROR, and
     * no stored rows give NO_FILL.
     */
    private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
        @Override
        public void onReqResult(int code) {
            LogUtil.e(TAG, "onReqResult:" + code);
            if (mSuspendAdInListener != null) {

            }
            if (code == 1) {

                List<AdsDbEntity> reqAdList = mDbUtils.getInAds(mUnitId);
                if (reqAdList != null && reqAdList.size() > 0) {
                    // Marking the unit makes the next load() read the database instead of the
                    // network.
                    AdsCache.getInstance().addUpdateAds(mUnitId);
                    adsList.clear();
                    adsList.addAll(reqAdList);
                    preReadAds();
                } else if (mSuspendAdInListener != null) {
                    mSuspendAdInListener.onError(SuspendAdsView.this, AdInError.NO_FILL);
                }

            } else if (mSuspendAdInListener != null) {
                mSuspendAdInListener.onError(SuspendAdsView.this, AdInError.SERVER_ERROR);
            }
        }
    };
    /**
     * Stays 0 if setAdUnitId is never called.
     */
    private int mUnitId;
    private RelativeLayout mAdsWrap;
    private ImageView mAdsImg;
    private ImageView mCloseImg;
    private AdsDbUtils mDbUtils;
    /**
     * When null, the wrapper keeps the gravity from the layout.
     */
    private AlignDir mAlign;
    private SuspendAdInListener mSuspendAdInListener;
    /**
     * Creative from the last draw that had image URLs; clicks, closing and the image callback read
     * it. A draw that picks nothing leaves the previous value in place.
     */
    private AdsSdkContent mTargetAdsInfo;
    /**
     * Distance in dips from this view's top to the ad's bottom edge; 0 or less adds no margin.
     */
    private int mMarginTop;
    private AdsIn mAdIn;
    private AdsDbEntity mAdDbInfo;


    public enum AlignDir {
        Left, Right
    }

    public SuspendAdsView(@NonNull Context context) {
        this(context, null);
    }

    public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
        // Passing this as the root attaches the layout inside this view, so the findViewById calls
        // search the inflated children.
        View inflate = View.inflate(mContext, R.layout.ad_layout_suspend, this);

        mAdsWrap = (RelativeLayout) inflate.findViewById(R.id.id_rl_suspend);
        mAdsImg = (ImageView) inflate.findViewById(R.id.id_suspend_img);
        mCloseImg = (ImageView) inflate.findViewById(R.id.id_suspend_close);
        mAdsImg.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
    }

    public void setAdUnitId(int unitId) {
        this.mUnitId = unitId;
    }

    public void setSuspendAdInListener(SuspendAdInListener suspendAdInListener) {
        mSuspendAdInListener = suspendAdInListener;
    }

    /**
     * 是否有缓存广告
     * @return true：广告已缓存；false：没有缓存
     */
    public boolean isAdCacheed() {
        // Checks only the AdsCache mark, not whether the database still holds rows for the unit.
        return AdsCache.getInstance().isUpdateAd(mUnitId);
    }

    public void destroy(){

    }

    /**
     * 广告加载
     */
    public void load() {
        //优先从缓存中拿广告
        if (AdsCache.getInstance().isUpdateAd(mUnitId)) {
            // If the unit is marked but no rows come back, no network request is made and the
            // listener gets NO_FILL.
            List<AdsDbEntity> netAds = mDbUtils.getInAds(mUnitId);
            if (netAds.size() > 0) {
                adsList.clear();
                adsList.addAll(netAds);
                preReadAds();
            } else if (mSuspendAdInListener != null) {
                mSuspendAdInListener.onError(SuspendAdsView.this, AdInError.NO_FILL);
            }
        } else {
            NetUtil mNetUtil = new NetUtil();
            mNetUtil.reqAds(mContext, mUnitId, reqAdsCallBack);
        }
    }

    //广告数据解析
    private void preReadAds() {
        //悬浮广告-展示广告
        LogUtil.e(TAG, "preReadAds");
        LogUtil.e(TAG, "adsList:" + adsList);
        if (adsList.size() > 0) {
            mAdDbInfo = adsList.get(0);
            mAdIn = mAdDbInfo.getAdsContent();
            // Codes of creatives the user closed before; a null list counts as empty.
            List<String> readedList = mAdDbInfo.getReadedList();
            if (readedList == null) {
                readedList = new ArrayList<>();
            }

            AdsSdkContent targetAdsInfo = null;
            //广告内容

            LogUtil.e(TAG, "type:" + mAdIn.getType());
            List<AdsSdkContent> info = mAdIn.getInfo();

            if (info != null && info.size() > 0) {

                // Weighted draw: random is 0 to 98, and the first unread creative whose running
                // chance total reaches it wins. With chances 30, 50 and 20 and random 45, the
                // totals are 30 (too low) and then 80, so the second is chosen. Read creatives add
                // nothing to the total. If the unread chances sum below random, nothing is picked
                // and no image load or listener callback follows.
                int random = (int) (Math.random() * 99);
                LogUtil.e(TAG, "断开VPN换量广告的随机数 === " + random);
                int total = 0;
                for (int i = 0; i < info.size(); i++) {
                    //判断广告是否阅读且展示过
                    if (readedList.contains(info.get(i).getCode())) {
                        continue;
                    }

                    total += info.get(i).getChance();
                    if (random <= total) {
                        targetAdsInfo = info.get(i);
                        break;
                    }
                }
            }

            LogUtil.e(TAG, "targetAdsInfo:" + targetAdsInfo);


            // Only the first image URL is used; without a pick or a URL the method ends silently.
            if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {

                mTargetAdsInfo = targetAdsInfo;


                LogUtil.e(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
                setAdPic(mContext, targetAdsInfo.getImgUrls().get(0));
            }
        }

    }

    /**
     * 加载广告图片
     *
     * @param context
     * @param imgPath
     */
    private void setAdPic(Context context, String imgPath) {
        //显示广告图
        if (context != null) {
            // Exceptions from starting the load are only logged; the listener is not told.
            try {
                Glide.with(context).load(imgPath).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {

                        onImageLoaded((GlideDrawable) resource, glideAnimation);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        //加载图片失败
                        isAdLoaded = false;
                        if (mSuspendAdInListener != null) {
                            mSuspendAdInListener.onError(SuspendAdsView.this, AdInError.NETWORK_ERROR);
                        }
                    }


                    // The listener hears onAdLoaded before the view is shown. The close button
                    // appears only when allowClose is 1. The wrapper is sized before the drawable
                    // becomes the image view's background.
                    public void onImageLoaded(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {

                        LogUtil.e(TAG, "加载图片成功");
                        isAdLoaded = true;
                        if (mSuspendAdInListener != null) {
                            mSuspendAdInListener.onAdLoaded(SuspendAdsView.this);
                        }

                        if (mTargetAdsInfo != null && mTargetAdsInfo.getImgUrls() != null && mTargetAdsInfo.getImgUrls().size() > 0) {
                            LogUtil.e(TAG, "url:" + mTargetAdsInfo.getImgUrls().get(0));
                            setVisibility(View.VISIBLE);
                            mAdsWrap.setVisibility(View.VISIBLE);
                            if (mTargetAdsInfo.getAllowClose() == 1) {
                                mCloseImg.setVisibility(VISIBLE);
                            }

                            setAdEdge(drawable);

                            mAdsImg.setBackground(drawable);
                        }


                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "加载图片失败");
            }


        }

    }

    private void setAdEdge(Drawable drawable) {
        // Intrinsic pixel sizes come from the drawable, and configured sizes from mAdIn in dips
        // converted to pixels. When only one side is configured, the other follows the image's
        // aspect ratio. Example: a 300×150 image with a configured height of 100 px and no width
        // gives a width of 300·100/150 = 200. With neither side configured, the intrinsic size is
        // used.
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        int dHeight = DeviceInfoUtils.dip2px(mContext, mAdIn.getHeight());
        int dWidth = DeviceInfoUtils.dip2px(mContext, mAdIn.getWidth());
        if (dHeight > 0 && dWidth > 0) {
            mAdsWrap.getLayoutParams().height = dHeight;
            mAdsWrap.getLayoutParams().width = dWidth;
        } else if (dHeight > 0 && dWidth <= 0) {
            mAdsWrap.getLayoutParams().height = dHeight;
            // 按图片宽高比缩放宽度
            mAdsWrap.getLayoutParams().width = height > 0 ? (int) ((width * 1.0 * dHeight) / height) : width;
        } else if (dHeight <= 0 && dWidth > 0) {
            // 按图片宽高比缩放高度
            mAdsWrap.getLayoutParams().height = width > 0 ? (int) ((height * 1.0 * dWidth) / width) : height;
            mAdsWrap.getLayoutParams().width = dWidth;
        } else {
            mAdsWrap.getLayoutParams().height = height;
            mAdsWrap.getLayoutParams().width = width;
        }

        LogUtil.e(TAG, "height:" + mAdsWrap.getLayoutParams().height + ",width:" + mAdsWrap.getLayoutParams().width);

        int top = 0;
        if (mMarginTop > 0) {
            // The wrapper height is subtracted so its bottom lands at mMarginTop. Example: 240 px
            // minus a 100 px height gives a top margin of 140; a taller ad gives a negative
            // margin.
            top = DeviceInfoUtils.dip2px(mContext, mMarginTop) - mAdsWrap.getLayoutParams().height;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAdsWrap.getLayoutParams();
            params.setMargins(0, top, 0, 0);

            LogUtil.e(TAG, "marginTop:" + top);
        }
        if (mAlign != null) {
            LayoutParams layoutParams = (LayoutParams) mAdsWrap.getLayoutParams();

            // START and END follow layout direction, so they swap sides in right-to-left layouts.
            layoutParams.gravity = mAlign == AlignDir.Left ? Gravity.START : Gravity.END;

        }
    }

    /**
     * 相对于父控件顶部的距离,Dip
     *
     * @param top int
     */
    public void setBottomMarginParentTop(int top) {
        mMarginTop = top;
    }

    /**
     * 对齐方式
     *
     * @param align AlignDir
     */
    public void setAlign(AlignDir align) {
        mAlign = align;
    }


    /**
     * 显示广告
     */
    private void showAds() {

        // Shows the chosen creative and loads its first image into mAdsImg as its source, with no
        // resizing; it needs mTargetAdsInfo to be set.
        LogUtil.e(TAG, "url:" + mTargetAdsInfo.getImgUrls().get(0));
        setVisibility(View.VISIBLE);
        mAdsWrap.setVisibility(View.VISIBLE);
        if (mTargetAdsInfo.getAllowClose() == 1) {
            mCloseImg.setVisibility(VISIBLE);
        }


        try {
            Glide.with(mContext).load(mTargetAdsInfo.getImgUrls().get(0)).into(mAdsImg);
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        // Close hides the whole view and records the creative as read. An image click passes the
        // chosen creative to the listener, and does nothing if none was drawn.
        if (v.getId() == R.id.id_suspend_close) {
            this.setVisibility(GONE);
            updateAdRead();
        } else if (v.getId() == R.id.id_suspend_img) {

            if (mTargetAdsInfo != null) {
                if (mSuspendAdInListener != null) {
                    mSuspendAdInListener.onAdClicked(this, mTargetAdsInfo);
                }
            }
        }
    }


    /**
     * 记录已读广告
     */
    private void updateAdRead() {

        // Adds the current creative's code only if it is absent, then writes the whole list as
        // JSON under the unit ID string. A null list starts empty. Nothing happens before a row
        // has been drawn.
        if (mAdDbInfo != null) {
            boolean isRead = false;
            List<String> readedList = mAdDbInfo.getReadedList();
            if (readedList != null) {
                //已记录阅读广告code
                if (readedList.contains(mTargetAdsInfo.getCode())) {
                    isRead = true;
                }
            } else {
                readedList = new ArrayList<>();
            }

            if (!isRead) {
                readedList.add(mTargetAdsInfo.getCode());
                mDbUtils.updateReadAds(String.valueOf(mUnitId), InvpnJsonUtils.objToJsonGeneral(readedList));

            }
        }
    }
}
