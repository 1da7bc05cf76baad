package com.obvizo.v2.core.data.images.plugins;

import com.obvizo.v2.core.data.images.GBImageLoader;

/**
 * Step added to a {@link GBImageLoader} with {@link GBImageLoader#addImagePlugin}. At each stage of
 * a load the loader runs its plugins one after the other: a plugin calls
 * {@code mImageLoader.executeNextImagePlugin()} when it is done, at once or later.
 */
public abstract class AbsBaseImagePlugin {

    /* Loader that runs this plugin; set by addImagePlugin */
    protected GBImageLoader mImageLoader;

    public void setImageLoader(GBImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Runs before the image is read from the caches or downloaded.
     */
    public abstract void runPluginBeforeHTTPRequest();

    /**
     * Runs once the image is had, before it is shown.
     *
     * @return false to keep the loader from showing the image
     */
    public abstract boolean runPluginBeforeDisplay();

    /**
     * Runs after the image is shown.
     */
    public abstract void runPluginAfterDisplay();
}
