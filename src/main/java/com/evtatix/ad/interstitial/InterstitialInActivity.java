/*
 * Shows one interstitial ad full screen. actionStart packs the position, the chosen ad and the
 * codes already shown into an Intent, and init unpacks them, loads the first image and shows the
 * close button only when the ad allows closing. Tapping the image reports a click to the shared
 * listener and closes; tapping close just closes. Both paths go through finish, which records the
 * ad's code in the position's read list so later picks skip it. The back key cannot dismiss the
 * screen.
 */
package com.evtatix.ad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtatix.ad.R;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialInAd.InterstitialInAdListener;

import java.util.ArrayList;
import java.util.List;

public class InterstitialInActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys shared by actionStart and init.
     */
    private static final String PARAM_POSITION = "param_position";
    private static final String PARAM_ADS_CONTENT = "param_ads_content";
    private static final String PARAM_READ_LIST = "param_read_list";

    private AdsDbUtils mDbUtils;

    /**
     * Static, set by actionStart, so the most recent call's listener is used by any instance.
     * Cleared when the activity finishes.
     */
    private static InterstitialInAdListener mInterstitialInAdListener;

    private ImageView mInterstitialImg;     //插屏广告图
    private ImageView mCloseImg;            //关闭按钮图

    // 参数
    private int position;
    private AdsSdkContent mAdsContent;
    private List<String> mReadList = new ArrayList<>();


    /**
     * Starts nothing unless position is positive and adsContent is non-null, and in that case the
     * static listener is also left unchanged. adsContent and readList travel as Serializable
     * extras.
     */
    public static void actionStart(Activity activity, int position, AdsSdkContent adsContent, ArrayList<String> readList, InterstitialInAdListener mInterstitialInAdListener) {
        if (position > 0 && adsContent != null) {
            Intent intent = new Intent(activity, InterstitialInActivity.class);
            intent.putExtra(PARAM_POSITION, position);
            intent.putExtra(PARAM_ADS_CONTENT, adsContent);
            intent.putExtra(PARAM_READ_LIST, readList);
            InterstitialInActivity.mInterstitialInAdListener = mInterstitialInAdListener;
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //设置从下方显示出来
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_aty_interstitial_in);

        init();
        initEvent();
    }

    private void init() {
        mDbUtils = new AdsDbUtils(getApplicationContext(), AdInConst.DB_AD_PATH);

        mInterstitialImg = (ImageView) findViewById(R.id.id_interstitial_img);
        mCloseImg = (ImageView) findViewById(R.id.id_iv_close);

        //装载数据
        position = getIntent().getIntExtra(PARAM_POSITION, 0);
        mAdsContent = (AdsSdkContent) getIntent().getSerializableExtra(PARAM_ADS_CONTENT);
        ArrayList<String> readList = (ArrayList<String>) getIntent().getSerializableExtra(PARAM_READ_LIST);
        if (readList != null) {
            mReadList.addAll(readList);
        }

        //加载图片、设置关闭按钮是否显示
        // Only the first image URL is shown. Load errors are swallowed and leave the view blank.
        if (mAdsContent.getImgUrls() != null && mAdsContent.getImgUrls().size() > 0) {
            try {
                Glide.with(InterstitialInActivity.this).load(mAdsContent.getImgUrls().get(0)).into(mInterstitialImg);
            } catch (Exception e) {
            }
        }

        int allowClose = mAdsContent.getAllowClose(); /* 是否允许关闭：1-允许 */

        // Any value other than 1 hides the button. The ad can then be dismissed only by tapping
        // the image, since the back key is blocked.
        mCloseImg.setVisibility(allowClose == 1 ? View.VISIBLE : View.GONE);
    }

    private void initEvent() {
        mCloseImg.setOnClickListener(this);
        mInterstitialImg.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Both click paths end here. The read list is written on the main thread after
        // super.finish.
        super.finish();

        //设置结束动画
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);

        //将已读的广告更新到数据库
        updateAdRead();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_iv_close) {
            finish();
        } else if (v.getId() == R.id.id_interstitial_img) {
            // The listener gets null in place of an InterstitialInAd, since this activity holds no
            // reference to one.
            if (mAdsContent != null && mInterstitialInAdListener != null)
                mInterstitialInAdListener.onInterstitialClicked(null, mAdsContent);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish clears the static listener. A destroy for a configuration change
        // keeps it for the recreated instance.
        if (isFinishing()) {
            mInterstitialInAdListener = null;
        }
    }

    private void updateAdRead() {
        // Adds the shown ad's code once and writes the whole list as JSON for this position.
        // Example: read list [a] and code b stores [a, b]; showing a again writes nothing.
        if (!mReadList.contains(mAdsContent.getCode())) {
            mReadList.add(mAdsContent.getCode());
            mDbUtils.updateReadAds(String.valueOf(position), InvpnJsonUtils.objToJsonGeneral(mReadList));
        }
    }


    /**
     * Returning true for the back key consumes it; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截到返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回true将事件消费掉，系统不再响应
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
