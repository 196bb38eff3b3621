/*
 * Shows a set of images one at a time by stacking one full-size ImageView per URL and making only
 * the current one visible. setImageResources rebuilds the children and has the listener load each
 * URL into its view. It then starts a runnable that moves to the next image every three seconds.
 * Clicks report the image's position to the same listener.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 轮播图：每张图一个 ImageView，每 3 秒切换到下一张，点击回调其序号
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_MS = 3000;

    protected Context mContext;
    private int mCurrent;

    /**
     * Reschedules itself only while there are at least two images, so with one or none the
     * rotation stops after the first tick. With three images and mCurrent 2, (2 + 1) % 3 gives 0,
     * wrapping back to the first image.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                showImage((mCurrent + 1) % getChildCount());
                postDelayed(this, CYCLE_MS);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setImageResources(ArrayList<String> imageUrlList, final ImageCycleViewListener imageCycleViewListener) {
        // Cancels any pending tick first, so repeated calls don't run several rotation timers at
        // once.
        removeCallbacks(mCycle);
        removeAllViews();
        for (int i = 0; i < imageUrlList.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageCycleViewListener.onImageClick(position, v);
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageCycleViewListener.displayImage(imageUrlList.get(i), imageView, i == 0);
        }
        showImage(0);
        postDelayed(mCycle, CYCLE_MS);
    }

    private void showImage(int index) {
        mCurrent = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView, boolean needHeightAdjust);

        void onImageClick(int position, View imageView);
    }
}
