package com.obvizo.v2.core.common.utils;

/**
 * A request run on the engine's thread pool, with the address it downloads.
 */
public abstract class DownloadRunnable implements Runnable {

    /* Kind of request, for the logs */
    protected final int mType;
    protected final String mUrl;

    public DownloadRunnable(int type, String url) {
        mType = type;
        mUrl = url;
    }
}
