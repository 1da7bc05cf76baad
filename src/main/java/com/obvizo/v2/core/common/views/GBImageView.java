package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;

/**
 * Image view of the engine, usable from code and from XML layouts.
 */
public class GBImageView extends AppCompatImageView {

    public GBImageView(Context context) {
        super(context);
    }

    public GBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture of the settings, cropped to fill the view, over the view's background
     * until it is loaded.
     *
     * @param isThumbnail true to load it at a quarter of the screen's width, false at full width
     */
    public void setGBSettingsImage(GBSettingsImage image, boolean isThumbnail) {
        setScaleType(ScaleType.CENTER_CROP);
        CommonConstants.ImageSize size = isThumbnail ? CommonConstants.ImageSize.QUARTERSCREEN_WIDTH : CommonConstants.ImageSize.FULLSCREEN_WIDTH;
        GBImageLoader.init()
                .url(image != null ? image.getUrl() : null)
                .displayInto(this)
                .maxWidth(Math.round(getResources().getDisplayMetrics().widthPixels * size.getScreenWidthRatio()))
                .useCache()
                .loadImage();
    }
}
