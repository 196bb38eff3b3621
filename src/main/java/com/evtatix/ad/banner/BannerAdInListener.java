/*
 * Callbacks for a banner ad view: load failure with a reason, load, show, dismissal, and click
 * with the clicked URL.
 */
package com.evtatix.ad.banner;

import com.evtatix.ad.AdInError;

public interface BannerAdInListener {
    void onError(BannerInAdView view, AdInError error);

    void onAdLoaded(BannerInAdView view);

    void onShowBanner(BannerInAdView view);

    void onBannerDismissed(BannerInAdView view);

    void onAdClicked(BannerInAdView view, String url);
}
