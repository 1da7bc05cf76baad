package com.obvizo.v2.core.data.stats;

import android.app.Activity;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Statistics tracking of the current app. {@link #reset()} drops it before a new sandbox app is
 * started, so nothing tracked for one app is sent for the next.
 */
public class StatsManager {

    /**
     * Order of a purchase, as tracked.
     */
    public static class OrderStatsInfos {
        public final double total;
        public final String id;
        public final double taxAmount;
        public final double shippingCost;
        public final String promoCode;

        public OrderStatsInfos(double total, String id, double taxAmount, double shippingCost, String promoCode) {
            this.total = total;
            this.id = id;
            this.taxAmount = taxAmount;
            this.shippingCost = shippingCost;
            this.promoCode = promoCode;
        }
    }

    /**
     * Path a checkout took, tracked as its path_name.
     */
    public enum CheckoutPath {
        REGULAR("regular"),
        ONE_CLICK("one_click");

        public final String path_name;

        CheckoutPath(String pathName) {
            path_name = pathName;
        }
    }

    /**
     * Way an order was paid, tracked as its payment_name.
     */
    public enum PaymentMethod {
        CREDIT_CARD("credit_card"),
        STRIPE_ELEMENTS("stripe_elements"),
        OFFLINE("offline"),
        MERCADOPAGO("mercadopago"),
        /* ---- Checkout: the sandbox's test payment ---- */
        SANDBOX("sandbox"),
        /* ---- Payment: PayPal and Google Pay ---- */
        PAYPAL("paypal"),
        GOOGLE_PAY("google_pay");

        public final String payment_name;

        PaymentMethod(String paymentName) {
            payment_name = paymentName;
        }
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

    /* ---- Traffic of the sections: pages, events, favourites, items viewed ---- */

    private static final String TAG = StatsManager.class.getSimpleName();

    private boolean mTracking;
    /* Ids of the items viewed since the tracking started, each counted once */
    private final Set<String> mViewedItems = new HashSet<>();

    public boolean getIfStatManagerIsTracking() {
        return mTracking;
    }

    /**
     * Starts a visit: hits are tracked until {@link #stopTracking()}.
     */
    public void startTracking() {
        mTracking = true;
        mViewedItems.clear();
    }

    public void stopTracking() {
        mTracking = false;
    }

    /**
     * Starts the external stats modules for the screen; this engine has none.
     */
    public void startTrackingExternStats(Activity activity) {
        hit("extern start", activity.getClass().getSimpleName());
    }

    public void stopTrackingExternStats(Activity activity) {
        hit("extern stop", activity.getClass().getSimpleName());
    }

    public void trackPageView(String page) {
        hit("page", page);
    }

    public void trackPageView(String page, String title) {
        hit("page", page + " " + title);
    }

    public void trackEvent(String category, String action, String label) {
        hit("event", category + " " + action + " " + label);
    }

    public void trackItemFavorite(GBItem item, String sectionId, String thumbnail) {
        hit("favorite", sectionId + " " + item.getId());
    }

    /**
     * Counts a view of the item, once per visit.
     */
    public void checkListAndAddItemForStats(GBItem item, String thumbnail, String sectionId) {
        if (item.getId() != null && mViewedItems.add(item.getId())) {
            hit("item", sectionId + " " + item.getId());
        }
    }

    private void hit(String type, String value) {
        if (mTracking) {
            GBLog.d(TAG, type + ": " + value);
        }
    }
}
