/*
 * Callbacks for a native ad load: failure with a reason, or success with the loaded slots.
 */
package com.evtatix.ad.nativead;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.entity.AdsIn;

import java.util.List;

public interface NativeInAdListener {
    void onNativeFailed(NativeInAd ad, AdInError error);

    void onNativeLoaded(List<AdsIn> ads);
}
