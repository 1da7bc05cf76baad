package com.obvizo.v2.modules.commerce.interfaces;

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
     * Formatting helpers of the commerce module.
     */
    interface CommerceUtils {
        /**
         * @return the price written with the app's currency and price format
         */
        String getFormattedPrice(GBCommerceBaseInfos commerceInfos, double price);
    }
}
