/*
 * Callbacks a suspended ad view fires on error, on load and on click, passing itself each time.
 */
package com.evtatix.ad.suspend;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.entity.AdsSdkContent;

public interface SuspendAdInListener {
    void onError(SuspendAdsView view, AdInError error);

    void onAdLoaded(SuspendAdsView view);

    void onAdClicked(SuspendAdsView view, AdsSdkContent content);
}
