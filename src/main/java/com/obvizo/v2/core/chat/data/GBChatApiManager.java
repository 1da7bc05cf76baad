package com.obvizo.v2.core.chat.data;

/**
 * Access to the chat API of the current app.
 * The preview engine that creates and fills it is not part of this build; here it only has
 * {@link #reset()}, called before a new sandbox app is started.
 */
public class GBChatApiManager {

    private static GBChatApiManager sInstance;

    /**
     * Drops the current instance and its state.
     */
    public static synchronized void reset() {
        sInstance = null;
    }
}
