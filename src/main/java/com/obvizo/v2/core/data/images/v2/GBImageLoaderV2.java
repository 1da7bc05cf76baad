package com.obvizo.v2.core.data.images.v2;

import com.obvizo.v2.core.data.images.GBImageLoader;

/**
 * {@link GBImageLoader} as the newer screens call it, e.g.
 * {@code GBImageLoaderV2.init().url(url).displayInto(view).noResize().useCache().loadImageV2()}.
 */
public class GBImageLoaderV2 extends GBImageLoader {

    public static GBImageLoaderV2 init() {
        return new GBImageLoaderV2();
    }

    /**
     * Decodes the image at its full resolution.
     */
    public GBImageLoaderV2 noResize() {
        maxWidth(0);
        return this;
    }

    public void loadImageV2() {
        loadImage();
    }
}
