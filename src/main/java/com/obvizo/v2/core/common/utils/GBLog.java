package com.obvizo.v2.core.common.utils;

import android.util.Log;

/**
 * Logging front for the app. Null messages are logged as "null" (android.util.Log refuses them).
 */
public class GBLog {

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * For messages that must show in every build, at info level.
     */
    public static void important(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /* ---- Checkout ---- */

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
