package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;

import com.obvizo.v2.core.data.images.GBImageLoader;

/**
 * Pictures of the sounds for the media notification, as the image caches hold them.
 */
public class AlbumArtCache {

    private static AlbumArtCache sInstance;

    public static synchronized AlbumArtCache getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumArtCache();
        }
        return sInstance;
    }

    /**
     * @return the picture at the address, null until it is in the caches (it is then fetched)
     */
    public Bitmap getBigImage(String url) {
        Bitmap bitmap = GBImageLoader.getCachedBitmap(url);
        if (bitmap == null) {
            GBImageLoader.init().preloadImage(url);
        }
        return bitmap;
    }
}
