package com.obvizo.v2.classicV3.module.googleplaybilling.interfaces

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.classicV3.core.subscriptions.interfaces.OnSubscriptionPurchaseResultListener
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.core.data.models.GBAppInfoProduct

/**
 * What the Google Play billing module offers to the classic V3 subscriptions: the store's
 * subscriptions of the app's products, their purchase and the user's subscriptions, told to the
 * listener given at start.
 */
interface IGooglePlayBillingModuleInterface {

    fun initSubscriptionManager(context: Context, listener: OnSubscriptionPurchaseResultListener?)

    fun resetManager()

    /**
     * Loads the store's subscriptions of the products into getSubscriptionSkuDetails().
     */
    suspend fun querySkuDetails(skus: ArrayList<GBAppInfoProduct>?)

    fun queryPurchases()

    fun launchSubscriptionFlow(context: Activity, productId: String)

    fun getSubscriptionSkuDetails(): MutableLiveData<ArrayList<GBSkuDetails>>
}
