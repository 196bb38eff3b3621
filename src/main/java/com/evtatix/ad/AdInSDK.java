/*
 * Sets up the ad SDK. init fills the ad database path from the parent of the app's cache directory
 * and stores the edition that later ad requests send. It then marks the SDK ready and clears the
 * read list when the app's version name differs from the stored one. clearReadList does nothing
 * until init has run.
 */
package com.evtatix.ad;

import android.content.Context;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.SPUtils;
import com.evtatix.ad.common.Utils;
import com.evtatix.ad.db.AdsDbUtils;

public class AdInSDK {
    private static boolean isInit = false;
    private static String TAG = AdInSDK.class.getSimpleName();

    public static void init(Context context, String edition) {
        AdInConst.DB_AD_PATH = String.format(AdInConst.DB_AD_PATH, context.getCacheDir().getParent());
        SPUtils.getInstance(context).setStrDf(context, "key_edition", edition);
        isInit = true;
        // Runs after isInit is set, because clearReadList ignores calls made before init.
        updateClear(context);
    }

    public static void setDebug(boolean isDebug) {
        LogUtil.IS_LOG = isDebug;
    }

    public static void clearReadList(Context context) {
        if (isInit && context != null) {
            AdsDbUtils adsDbUtils = new AdsDbUtils(context, AdInConst.DB_AD_PATH);
            adsDbUtils.clearReadList();
        }
    }

    private static void updateClear(Context context) {
        String sgVersion = SPUtils.getInstance(context).getStrDf(context, "key_version", "");
        String curVersion = Utils.getVersionName(context);

        if (!sgVersion.equalsIgnoreCase(curVersion)) {
            SPUtils.getInstance(context).setStrDf(context, "key_version", curVersion);
            clearReadList(context);
        }
    }
}
