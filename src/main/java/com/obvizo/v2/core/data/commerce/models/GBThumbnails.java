package com.obvizo.v2.core.data.commerce.models;

import android.content.res.Resources;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Thumbnail URLs of a product image, read from a JSON object that has one entry per thumb format
 * (its name in lower case), each mapping image widths in pixels to URLs, e.g.
 * {@code {"square": {"150": "https://…/p_150.jpg", "600": "https://…/p_600.jpg"}}}.
 */
public class GBThumbnails {

    private final JSONObject mJson;

    /**
     * @param jsonObject the thumbnails object; null gives no thumbnail
     */
    public GBThumbnails(JSONObject jsonObject) {
        mJson = jsonObject;
    }

    /**
     * Picks, in the given format, the smallest image at least as wide as the given part of the
     * screen, or the widest one if none is that wide.
     *
     * @return the URL, or null if there is no thumbnail in that format
     */
    public String getThumbnailUrl(SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
        if (mJson == null) {
            return null;
        }
        JSONObject urlsByWidth = mJson.optJSONObject(format.name().toLowerCase(Locale.US));
        if (urlsByWidth == null) {
            return null;
        }
        int wantedWidth = Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * size.getScreenWidthRatio());

        String bestUrl = null;
        int bestWidth = -1;
        Iterator<String> widths = urlsByWidth.keys();
        while (widths.hasNext()) {
            String key = widths.next();
            String url = urlsByWidth.optString(key, null);
            int width;
            try {
                width = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                continue;
            }
            if (url == null || url.length() == 0) {
                continue;
            }
            boolean bestIsWideEnough = bestWidth >= wantedWidth;
            boolean isWideEnough = width >= wantedWidth;
            if (bestUrl == null
                    || (isWideEnough && (!bestIsWideEnough || width < bestWidth))
                    || (!isWideEnough && !bestIsWideEnough && width > bestWidth)) {
                bestUrl = url;
                bestWidth = width;
            }
        }
        return bestUrl;
    }
}
