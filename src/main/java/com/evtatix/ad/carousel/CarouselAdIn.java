/*
 * Shows a unit's ads as a rotating strip of images and reports load, error and click events to an
 * optional listener. loadAd takes one of two paths: if AdsCache marks the unit as fetched during
 * this run, it reads rows from the local database, and otherwise it sends a request whose callback
 * marks the unit and then reads the same database. Both paths fill mAdsList and call setCycleData.
 * setCycleData builds mAdsContentList and mImgList in matching order and hands the URLs to the
 * parent view. The image listener loads each URL with Glide, fits it to the view's measured size
 * and rounds its corners, and it maps click positions back to mAdsContentList. Call setAdUnitId
 * before loadAd, because every cache check and query is keyed by mUnitId.
 */
package com.evtatix.ad.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.NetUtil;
import com.evtatix.ad.ReqAdsCallBack;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.BitmapFillet;
import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播窗口广告视图
 */

public class CarouselAdIn extends ImageCycleView {
	final static String TAG = CarouselAdIn.class.getSimpleName();
	/**
	 * 本地广告数据库帮助类
	 */
	private AdsDbUtils mDbUtils;
	/**
	 * 数据来源广告列表
	 */
	private List<AdsDbEntity> mAdsList = new ArrayList<>();
	/**
	 * Image URLs passed to the parent view; entry i is the first image of mAdsContentList entry i,
	 * and setCycleData always rebuilds both lists together.
	 */
	private ArrayList<String> mImgList = new ArrayList<>();
	/**
	 * 轮播数据列表
	 */
	List<AdsSdkContent> mAdsContentList = new ArrayList<>();
	/**
	 * 广告单元ID
	 */
	private int mUnitId;

	/**
	 * Pixel width of the default display, read once when the view is constructed.
	 */
	private int mScreenWidth;
	/**
	 * Null until setCarouselAdInListener is called; every callback site checks for null first, so
	 * events are simply dropped without a listener.
	 */
	CarouselAdInListener mCarouselAdInListener;

	public CarouselAdIn(Context context) {
		// Passes null attributes so both constructors share one setup path.
		this(context, null);
	}

	/**
	 * Creates mDbUtils, which loadAd and the request callback both read.
	 */
	public CarouselAdIn(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The path constant carries a %s placeholder in AdInConst; filling it is left to
		// AdsDbUtils.
		mDbUtils = new AdsDbUtils(mContext, AdInConst.DB_AD_PATH);
		// Uses getScreenSizeA, which builds a fresh DisplayMetrics from the default display.
		mScreenWidth = DeviceInfoUtils.getScreenSizeA(mContext).widthPixels;
	}

	/**
	 * 设置广告单元ID
	 * @param unitID int
	 */
	public void setAdUnitId(int unitID) {
		// Only stores the id; it takes effect on the next loadAd and does not reload ads already
		// shown.
		mUnitId = unitID;
	}

	/**
	 * 加载广告
	 */
	public void loadAd() {

		// If this unit was already fetched during this run, the ads are read from the local
		// database and no request is sent. On this path onAdLoaded is not called; only a NO_FILL,
		// for no stored rows or from setCycleData, can reach the listener.
		if (AdsCache.getInstance().isUpdateAd(mUnitId)) {
			LogUtil.e(TAG, "本次启动App，取到了广告");
			// 该广告版位已经请求过广告数据，从数据库读取
			List<AdsDbEntity> list = mDbUtils.getInAds(mUnitId);
			if (list.size()>0) {
				// Clearing before adding replaces the previous load, so repeated loadAd calls do
				// not stack up old entities.
				mAdsList.clear();
				mAdsList.addAll(list);
				setCycleData();
			} else if (mCarouselAdInListener != null) {
				mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NO_FILL);
			}
		} else {
			LogUtil.e(TAG, "本次启动App，未取到广告，请求广告");
			// 该广告版位未请求过广告数据，发送请求
			NetUtil mNetUtil = new NetUtil();
			mNetUtil.reqAds(mContext, mUnitId, reqAdsCallBack);

		}
	}

	/**
	 * 设置广告监听器
	 * @param carouselAdInListener CarouselAdInListener
	 */
	public void setCarouselAdInListener(CarouselAdInListener carouselAdInListener) {
		// Replaces any earlier listener; callbacks still pending go to whichever listener is set
		// when they fire.
		mCarouselAdInListener = carouselAdInListener;
	}

	/**
	 * 请求广告数据结果回调
	 */
	private ReqAdsCallBack reqAdsCallBack = new ReqAdsCallBack() {
		@Override
		public void onReqResult(int resultCode) {
			LogUtil.e(TAG, "onReqResult:" + resultCode);
			// Only resultCode 1 counts as success; every other value is reported as NETWORK_ERROR.
			if (resultCode == 1) {
				// 请求数据成功，将该广告版位置为已有数据
				AdsCache.getInstance().addUpdateAds(mUnitId);
				List<AdsDbEntity> list = mDbUtils.getInAds(mUnitId);

				if (list != null && list.size() > 0) {
					// 从数据库中提取出广告数据，设置轮播图片
					mAdsList.clear();
					mAdsList.addAll(list);
					// onAdLoaded follows setCycleData whether or not setCycleData found any image
					// to show.
					setCycleData();
					if (mCarouselAdInListener != null)
						mCarouselAdInListener.onAdLoaded(CarouselAdIn.this);
				} else {
					if (mCarouselAdInListener != null)
						mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NO_FILL);
				}
			} else {
				// 广告请求失败
				if (mCarouselAdInListener != null)
					mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NETWORK_ERROR);
			}
		}
	};

	/**
	 * Only the first cached entity is shown. Its items with an image become the click list, and
	 * each adds just its first image URL, so click positions match image positions.
	 */
	private void setCycleData() {
		// An empty mAdsList returns without touching the lists or notifying the listener.
		if (mAdsList.size() > 0) {
			AdsDbEntity entityDb = mAdsList.get(0);
			mAdsContentList.clear();
			mImgList.clear();
			if (entityDb.getAdsContent() != null) {
				List<AdsSdkContent> contentList = entityDb.getAdsContent().getInfo();

				if (contentList != null && contentList.size() > 0) {

					// 添加图片资源
					for (AdsSdkContent content : contentList) {
						// Items with no image URL are left out of both lists.
						if (content.getImgUrls().size() > 0) {
							mAdsContentList.add(content);
							// Example: items A (two URLs), B (none) and C (one URL) give
							// mAdsContentList [A, C] and mImgList [A's first URL, C's URL], so
							// click position 1 resolves to C.
							mImgList.add(content.getImgUrls().get(0));
						}
					}
				}
			}
			if (mImgList.size() > 0) {
				LogUtil.e(TAG, "广告图片列表：" + mImgList);
				// The parent view calls back into mImageCyclerListener to draw each slide and to
				// report taps.
				setImageResources(mImgList, mImageCyclerListener);
			} else {
				if (mCarouselAdInListener != null)
					mCarouselAdInListener.onError(CarouselAdIn.this, AdInError.NO_FILL);
			}
		}
	}

	/**
	 * One listener object serves every slide of this view, so its fields are shared across all
	 * images.
	 */
	private ImageCycleView.ImageCycleViewListener mImageCyclerListener = new ImageCycleViewListener() {
		// Makes the height fix below run once, on the first loaded image whose call asks for an
		// adjustment.
		private boolean sizeApplied = false;

		@Override
		public void displayImage(final String imageURL, final ImageView imageView,
								 final boolean needHeightAdjust) {

			try {
				// The raw SimpleTarget hands the bitmap over as Object, hence the cast; the load
				// finishes asynchronously, so the catch covers only errors raised while starting
				// it.
				Glide.with(mContext).load(imageURL).asBitmap().into(new SimpleTarget() {
					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						showFilletBitmap((Bitmap) resource, glideAnimation);
					}

					public void showFilletBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						// 设置图片大小
						int width = CarouselAdIn.this.getMeasuredWidth();
						int height = CarouselAdIn.this.getMeasuredHeight();
						Bitmap sizeBitmap = BitmapFillet.setImgSize(resource, width, height);
						// 设置圆角角度
						Bitmap fileBitmap = BitmapFillet.fillet(sizeBitmap, 20, 15);

						if (needHeightAdjust && !sizeApplied) {
							sizeApplied = true;
							// 固定控件高度
							int imgHeight = CarouselAdIn.this.getHeight();
							ViewGroup.LayoutParams params = CarouselAdIn.this.getLayoutParams();
							// Copying the current pixel height into the layout params pins the
							// view at that height for the slides that follow.
							params.height = imgHeight;

							LogUtil.e(TAG, "控件高度：" + imgHeight);
						}
						// A null result is only logged; setImageBitmap still receives it.
						if (fileBitmap == null) {
							LogUtil.e(TAG, "===========resource == null=========");
						}
						imageView.setImageBitmap(fileBitmap);
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onImageClick(int position, View imageView) {

			// Positions outside mAdsContentList are ignored, which keeps the get call below in
			// range.
			if (mAdsContentList.size() > 0 && position < mAdsContentList.size()) {
				if (mCarouselAdInListener != null)
					mCarouselAdInListener.onAdClicked(CarouselAdIn.this, mAdsContentList.get(position));
			}
		}
	};
}
