package com.obvizo.v2.core.users.data;

/**
 * Access to the users API (account, login) of the current app.
 * The preview engine that creates and fills it is not part of this build; here it only has
 * {@link #reset()}, called before a new sandbox app is started.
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
