package com.obvizo.v2.commerce.core.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.ConsumableData;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.List;
import java.util.UUID;

/**
 * The bag of the current shop's user as last answered by the commerce API (see
 * {@code CommerceRepository}), and the state of its changes: a quantity being changed from the bag
 * screen, the last line removed, the last error a change or a checkout met.
 */
public class CommerceBagRepositoryData {

    private static final String BAG_UID_KEY = "bagUid";

    private final MutableLiveData<GBBag> mGbBagLive = new MutableLiveData<>();
    private final MutableLiveData<List<GBBagVariant>> mListBagVariants = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsBagEditingQuantity = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> mNotifyItemPositionRemoved = new MutableLiveData<>();
    private volatile boolean mIsBagEditingQty;
    private volatile ConsumableData<ErrorAPIResponse> mCheckoutError;

    /* ---- Stock of the lines ---- */

    /**
     * @return true if a line's variant has no stock left
     */
    public static boolean hasOutOfStockProduct(List<GBBagVariant> variants) {
        for (GBBagVariant item : variants) {
            if (item != null && !item.getVariant().hasStock()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a line asks for more units than its variant's stock, which is not empty
     */
    public static boolean hasNotEnoughQuantityProduct(List<GBBagVariant> variants) {
        for (GBBagVariant item : variants) {
            if (item != null && item.getVariant().stock > 0 && item.getQuantity() > item.getVariant().stock) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the bag has lines and none of their variants has stock left
     */
    public static boolean isWholeBagOutOfStock(List<GBBagVariant> variants) {
        if (variants.isEmpty()) {
            return false;
        }
        for (GBBagVariant item : variants) {
            if (item != null && item.getVariant().hasStock()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Brings each line that asks for more units than its variant's stock down to that stock, the
     * units that can be bought. Lines whose variant has none left keep their quantity.
     */
    public static void adjustBagQuantities(List<GBBagVariant> variants) {
        for (GBBagVariant item : variants) {
            GBVariant variant = item.getVariant();
            if (variant.stock > 0 && item.getQuantity() > variant.stock) {
                item.setQuantity(variant.stock);
            }
        }
    }

    /* ---- The bag ---- */

    public LiveData<GBBag> getGbBagLive() {
        return mGbBagLive;
    }

    /**
     * @return the lines of the bag; null until it is loaded
     */
    public LiveData<List<GBBagVariant>> getListBagVariants() {
        return mListBagVariants;
    }

    /**
     * Publishes a bag answered by the API; may be called from any thread.
     */
    public void setBag(GBBag bag) {
        mGbBagLive.postValue(bag);
        mListBagVariants.postValue(bag.getItems());
    }

    /**
     * @return the id under which the commerce API keeps this device's bag for the current app,
     * made on first use
     */
    public synchronized String getBagUid() {
        SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "commerce", Context.MODE_PRIVATE);
        String uid = prefs.getString(BAG_UID_KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(BAG_UID_KEY, uid).apply();
        }
        return uid;
    }

    /* ---- Changes of the bag ---- */

    /**
     * @return true while the bag screen waits for a change of quantity it asked
     */
    public LiveData<Boolean> getIsBagEditingQuantity() {
        return mIsBagEditingQuantity;
    }

    public boolean isBagEditingQty() {
        return mIsBagEditingQty;
    }

    /**
     * May be called from any thread.
     */
    public void setIsBagEditingQuantity(boolean isEditing) {
        mIsBagEditingQty = isEditing;
        mIsBagEditingQuantity.postValue(isEditing);
    }

    /**
     * @return the position in the bag screen's list of the last line removed from it, null when
     * none was since the bag was last loaded
     */
    public LiveData<Integer> getNotifyItemPositionRemoved() {
        return mNotifyItemPositionRemoved;
    }

    public void postItemPositionRemoved(Integer position) {
        mNotifyItemPositionRemoved.postValue(position);
    }

    /**
     * Takes the last error a change of the bag or a checkout met, if it is still valid: each error
     * is given once.
     *
     * @return the error, or null
     */
    public ErrorAPIResponse getCheckoutError() {
        ConsumableData<ErrorAPIResponse> error = mCheckoutError;
        return error != null ? error.consumeData() : null;
    }

    public void setCheckoutError(ConsumableData<ErrorAPIResponse> checkoutError) {
        mCheckoutError = checkoutError;
    }

    /* ---- Checkout ---- */

    private volatile LiveData<GBOrder> mPendingOrder;
    private volatile boolean mPaymentFinish;

    /**
     * @return the order of the checkout in progress, null when none is
     */
    public LiveData<GBOrder> getPendingOrder() {
        return mPendingOrder;
    }

    public void setPendingOrder(LiveData<GBOrder> pendingOrder) {
        mPendingOrder = pendingOrder;
    }

    /**
     * Records on the pending order how its payment started, for the purchase's stats; may be
     * called from any thread.
     */
    public void registStartPaymentFlow(StatsManager.PaymentMethod paymentMethod, StatsManager.CheckoutPath checkoutPath) {
        LiveData<GBOrder> pendingOrder = mPendingOrder;
        if (pendingOrder != null && pendingOrder.getValue() != null) {
            pendingOrder.getValue().setStatsPaymentFlow(paymentMethod, checkoutPath);
        }
    }

    /**
     * @return true while the screen of a successful payment is open
     */
    public boolean getPaymentFinish() {
        return mPaymentFinish;
    }

    public void setPaymentFinish(boolean paymentFinish) {
        mPaymentFinish = paymentFinish;
    }

    /**
     * @return the lines of the bag as last answered, empty if none
     */
    public List<GBBagVariant> getListBagItems() {
        GBBag bag = mGbBagLive.getValue();
        return bag != null ? bag.getItems() : new java.util.ArrayList<>();
    }
}
