package com.obvizo.v2.modules.commerce.interfaces;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

/**
 * What the commerce module offers to the rest of the app.
 */
public interface ICommerceModuleInterface {

    /**
     * Loads the commerce settings of an app off the main thread and posts them to
     * {@code commerceInfosLive} (null when the shop has none or the load fails).
     */
    void loadCommerceInfos(String webzineId, MutableLiveData<GBCommerceBaseInfos> commerceInfosLive);

    /**
     * @return the commerce settings last loaded, or null
     */
    GBCommerceBaseInfos getCommerceBaseInfos();

    CommerceUtils getCommerceUtils();

    /**
     * Blocking: call it from a background thread. Loads the commerce settings and the user's bag of
     * the shop the engine runs, for its screens.
     */
    void loadShopContent(String webzineId);

    /**
     * Shows the bag reminder over the activity that came to the front when the shop's settings and
     * the bag call for it, and asks again after the settings' delay while it stays in front.
     */
    void initializeBagReminder(Activity activity);

    /**
     * Forgets the shop data of the app last run, before another app starts.
     */
    void resetModule();

    /**
     * Formatting helpers of the commerce module.
     */
    interface CommerceUtils {
        /**
         * @return the price written with the app's currency and price format
         */
        String getFormattedPrice(GBCommerceBaseInfos commerceInfos, double price);
    }
}
