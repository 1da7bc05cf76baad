package com.obvizo.v2.core.data.images.models;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An image had by a {@link com.obvizo.v2.core.data.images.GBImageLoader}: its size in pixels, as
 * decoded, and the HTTP headers it came with (none when it came from a cache).
 */
public class GBImageData {

    /* Header names are matched whatever their case */
    public final Map<String, List<String>> mHeaders;
    public final int mImageWidth;
    public final int mImageHeight;

    public GBImageData(Map<String, List<String>> headers, int imageWidth, int imageHeight) {
        mHeaders = headers != null ? headers : Collections.<String, List<String>>emptyMap();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }
}
