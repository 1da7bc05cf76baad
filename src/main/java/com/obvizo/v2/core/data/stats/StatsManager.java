package com.obvizo.v2.core.data.stats;

import android.app.Activity;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.modules.externalStats.GBExternalStatsModuleManager;
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface;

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

    // The external stats module's tracker of the shop's events: without the module, the commerce
    // screens track nothing.
    private final ICommerceStatsInterface mCommerceStatsManager = externalStats() != null ? externalStats().getCommerceStatsManager() : null;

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
     * Starts the external stats modules' providers for the screen.
     */
    public void startTrackingExternStats(Activity activity) {
        hit("extern start", activity.getClass().getSimpleName());
        if (externalStats() != null) {
            externalStats().startTrackingExternalStats(activity);
        }
    }

    public void stopTrackingExternStats(Activity activity) {
        hit("extern stop", activity.getClass().getSimpleName());
        if (externalStats() != null) {
            externalStats().stopTrackingExternalStats(activity);
        }
    }

    public void trackPageView(String page) {
        hit("page", page);
        if (externalStats() != null) {
            externalStats().trackPageView(page, page);
        }
    }

    /**
     * @param page  the kind of page, e.g. "ProductDetail"
     * @param title what it shows, e.g. the product's title
     */
    public void trackPageView(String page, String title) {
        hit("page", page + " " + title);
        if (externalStats() != null) {
            externalStats().trackPageView(title != null ? title : String.valueOf(page), String.valueOf(page));
        }
    }

    public void trackEvent(String category, String action, String label) {
        hit("event", category + " " + action + " " + label);
        if (externalStats() != null) {
            externalStats().trackEventExternalStats(String.valueOf(category), String.valueOf(action), String.valueOf(label));
        }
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

    /* ---- External stats modules ---- */

    /**
     * An item shared by the user, as the external stats track it.
     */
    public static class SharedStatsItem {
        public final String itemId;
        public final String contentType;
        public final String method;

        public SharedStatsItem(String itemId, String contentType, String method) {
            this.itemId = itemId;
            this.contentType = contentType;
            this.method = method;
        }
    }

    /**
     * A search of the user and whether it found something, as the external stats track it.
     */
    public static class SearchStatsItem {
        public final String contentType;
        public final String searchTerms;
        public final boolean success;

        public SearchStatsItem(String contentType, String searchTerms, boolean success) {
            this.contentType = contentType;
            this.searchTerms = searchTerms;
            this.success = success;
        }
    }

    /**
     * @return the external stats module, null when the program doesn't hold it
     */
    private static IExternalStatsModuleInterface externalStats() {
        return GBExternalStatsModuleManager.getInstance().getBridgeImplementation();
    }
}
