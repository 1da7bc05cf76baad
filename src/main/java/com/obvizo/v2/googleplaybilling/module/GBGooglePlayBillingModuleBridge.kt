/*
 * Implements the Google Play billing module interface by passing every call unchanged to the
 * shared GBGooglePlaySubscriptionManager object. The class holds no state of its own, so any
 * instance acts on the same manager.
 */
package com.obvizo.v2.googleplaybilling.module

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.classicV3.core.subscriptions.interfaces.OnSubscriptionPurchaseResultListener
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.classicV3.module.googleplaybilling.interfaces.IGooglePlayBillingModuleInterface
import com.obvizo.v2.core.data.models.GBAppInfoProduct
import com.obvizo.v2.googleplaybilling.core.GBGooglePlaySubscriptionManager

/**
 * Bridge between Google Play Billing module APIs and other modules.
 */
class GBGooglePlayBillingModuleBridge : IGooglePlayBillingModuleInterface {
    override fun initSubscriptionManager(context: Context, listener: OnSubscriptionPurchaseResultListener?) {
        GBGooglePlaySubscriptionManager.initBillingClient(context, listener)
    }

    override fun resetManager() {
        GBGooglePlaySubscriptionManager.reset()
    }

    /**
     * Suspends the caller until the manager's query returns. A null list is passed through as is.
     */
    override suspend fun querySkuDetails(skus: ArrayList<GBAppInfoProduct>?) {
        GBGooglePlaySubscriptionManager.querySkuDetails(skus)
    }

    override fun queryPurchases() {
        GBGooglePlaySubscriptionManager.queryPurchases()
    }

    override fun launchSubscriptionFlow(context: Activity, productId: String) {
        GBGooglePlaySubscriptionManager.launchSubscriptionFlow(context, productId)
    }

    /**
     * Returns the manager's mGbSubscriptionsLive property. The return type is mutable, so callers
     * can post to it as well as observe it.
     */
    override fun getSubscriptionSkuDetails(): MutableLiveData<ArrayList<GBSkuDetails>> {
        return GBGooglePlaySubscriptionManager.mGbSubscriptionsLive
    }
}
