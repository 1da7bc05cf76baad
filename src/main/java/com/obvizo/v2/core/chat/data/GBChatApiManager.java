package com.obvizo.v2.core.chat.data;

/**
 * Access to the chat API of the current app.
 * Its instance, created by the chat screens, holds the state of one app: {@link #reset()} drops it
 * before a new sandbox app is started.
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
