/*
 * Callbacks a CarouselAdIn sends its host: onAdLoaded after a successful fetch, onError with
 * NO_FILL or NETWORK_ERROR, and onAdClicked with the tapped item.
 */
package com.evtatix.ad.carousel;

import com.evtatix.ad.AdInError;
import com.evtatix.ad.entity.AdsSdkContent;

/**
 * 轮播广告监听器
 */

public interface CarouselAdInListener {
	void onAdLoaded(CarouselAdIn adIn);
	void onAdClicked(CarouselAdIn adIn, AdsSdkContent adsContent);
	void onLoggingImpression(CarouselAdIn adIn);
	void onError(CarouselAdIn adIn, AdInError error);
}
