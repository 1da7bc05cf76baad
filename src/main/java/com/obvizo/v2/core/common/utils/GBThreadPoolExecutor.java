package com.obvizo.v2.core.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's pool of background threads for network and disk work.
 */
public class GBThreadPoolExecutor extends ThreadPoolExecutor {

    private static final int THREADS = 4;

    private static GBThreadPoolExecutor sInstance;

    public static synchronized GBThreadPoolExecutor instance() {
        if (sInstance == null) {
            sInstance = new GBThreadPoolExecutor();
        }
        return sInstance;
    }

    private GBThreadPoolExecutor() {
        super(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }
}
