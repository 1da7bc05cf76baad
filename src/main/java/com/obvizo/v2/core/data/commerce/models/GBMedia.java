package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A picture of a variant: {@code {"thumbnails": {...}}} (see {@link GBThumbnails}).
 */
public class GBMedia {

    private final GBThumbnails mThumbnails;

    public GBMedia(JSONObject json) {
        mThumbnails = new GBThumbnails(json.optJSONObject("thumbnails"));
    }

    /**
     * @return the URL of the picture at that format and size, null if none
     */
    public String getMediaUrl(SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
        return mThumbnails.getThumbnailUrl(format, size);
    }
}
