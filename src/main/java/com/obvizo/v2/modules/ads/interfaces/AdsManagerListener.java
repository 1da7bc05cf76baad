package com.obvizo.v2.modules.ads.interfaces;

import android.view.View;

import com.obvizo.v2.modules.ads.data.GBNativeAd;

/**
 * Answers of a request for an ad.
 */
public interface AdsManagerListener {

    /**
     * A banner ad is shown in the given view.
     */
    void onAdExists(View adView);

    /**
     * A native ad was had, for the screen to lay out.
     */
    void onAdExists(GBNativeAd nativeAd);

    void onAdFailed();

    void onCloseAd();
}
