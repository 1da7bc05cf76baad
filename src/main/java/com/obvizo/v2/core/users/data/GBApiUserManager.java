package com.obvizo.v2.core.users.data;

/**
 * Access to the users API (account, login) of the current app.
 * Its instance, created by the user screens, holds the state of one app: {@link #reset()} drops it
 * before a new sandbox app is started.
 */
public class GBApiUserManager {

    private static GBApiUserManager sInstance;

    /**
     * Drops the current instance and its state.
     */
    public static synchronized void reset() {
        sInstance = null;
    }
}
