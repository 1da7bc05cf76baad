package com.obvizo.v2.core.data.stats;

import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;

/**
 * Statistics tracking of the current app. {@link #reset()} drops it before a new sandbox app is
 * started, so nothing tracked for one app is sent for the next.
 */
public class StatsManager {

    /**
     * Order of a purchase, as tracked (its members come with the checkout).
     */
    public static class OrderStatsInfos {
    }

    /**
     * Path a checkout took (its constants come with the checkout).
     */
    public enum CheckoutPath {
    }

    /**
     * Way an order was paid (its constants come with the payments).
     */
    public enum PaymentMethod {
    }

    private static StatsManager sInstance;

    // Unset until the stats modules are wired in: the commerce screens then track nothing.
    private ICommerceStatsInterface mCommerceStatsManager;

    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    /**
     * Drops the current instance and its state.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    /**
     * @return the tracker of the shop's events, null when the app has none
     */
    public ICommerceStatsInterface getCommerceStatsManager() {
        return mCommerceStatsManager;
    }
}
