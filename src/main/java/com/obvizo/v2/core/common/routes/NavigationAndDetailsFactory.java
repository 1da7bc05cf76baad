package com.obvizo.v2.core.common.routes;

/**
 * Builds the engine's navigation and detail screens of the current app.
 * Its instance, created by the detail screens, holds the state of one app: {@link #reset()} drops it
 * before a new sandbox app is started.
 */
public class NavigationAndDetailsFactory {

    private static NavigationAndDetailsFactory sInstance;

    /**
     * Drops the current instance and its state.
     */
    public static synchronized void reset() {
        sInstance = null;
    }
}
