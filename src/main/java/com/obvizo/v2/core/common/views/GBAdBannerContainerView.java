package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvizo.v2.modules.ads.AdsModuleManager;
import com.obvizo.v2.modules.ads.interfaces.AdsManagerListener;

/**
 * Place of a section's banner ad. Ads come from the advertising module; without it the place stays
 * hidden and the listener hears that no ad came.
 */
public class GBAdBannerContainerView extends FrameLayout {

    public GBAdBannerContainerView(Context context) {
        super(context);
    }

    public GBAdBannerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializeAdBanner(String sectionId, AdsManagerListener listener) {
        if (!AdsModuleManager.getInstance().isModuleActivated()) {
            setVisibility(GONE);
            listener.onAdFailed();
        }
    }
}
