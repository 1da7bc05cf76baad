/*
 * Wraps the Play Billing client for subscription products in one process-wide object.
 * initBillingClient builds the client with this object as purchase listener and connects; when
 * setup reports OK, owned subscriptions are queried, converted to GBPurchase and passed to the
 * registered result listener. querySkuDetails requests details for the given store ids, and the
 * response is stored and mirrored into mGbSubscriptionsLive on the main thread.
 * launchSubscriptionFlow only proceeds once the client is ready and the matching SkuDetails are
 * loaded, so a sku query must complete first. The LiveData fields hold the state shared across
 * these calls, and reset empties them.
 */
package com.obvizo.v2.googleplaybilling.core

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.obvizo.v2.classicV3.core.subscriptions.interfaces.OnSubscriptionPurchaseResultListener
import com.obvizo.v2.classicV3.core.subscriptions.models.GBPurchase
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.classicV3.core.subscriptions.models.PurchaseState
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.models.GBAppInfoProduct

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GBGooglePlaySubscriptionManager : BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener, PurchasesResponseListener {

    private val TAG = GBGooglePlaySubscriptionManager::class.java.simpleName
    /**
     * Raw details from the last sku response; launchSubscriptionFlow looks products up here and
     * updateGBSubscriptionList converts them.
     */
    private val mSkuDetailsList = MutableLiveData<ArrayList<SkuDetails>>()
    private val mPurchasesList = MutableLiveData<ArrayList<Purchase>>()
    /**
     * Observable list rebuilt from mSkuDetailsList after each sku response, holding only the
     * fields copied in updateGBSubscriptionList.
     */
    val mGbSubscriptionsLive = MutableLiveData<ArrayList<GBSkuDetails>>()

    private var mBillingClient: BillingClient? = null
    private var mPurchaseResultListener: OnSubscriptionPurchaseResultListener? = null

    init {
        // postValue is used because object initialisation can run on any thread; the empty lists
        // are set later on the main thread.
        mSkuDetailsList.postValue(ArrayList())
        mPurchasesList.postValue(ArrayList())
    }

    fun initBillingClient(context: Context, purchaseResultListener: OnSubscriptionPurchaseResultListener?) {
        GBLog.d(TAG, "initBillingClient")
        // Each call replaces the stored client; the earlier client is not ended here.
        mBillingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // Stored before connecting so purchases found after setup reach this listener.
        mPurchaseResultListener = purchaseResultListener

        if (!isBillingClientReady()) {
            mBillingClient?.startConnection(this)
        }
    }

    override fun onBillingServiceDisconnected() {
        GBLog.d(TAG, "onBillingServiceDisconnected")
        // Reconnects immediately on every disconnect, with no delay or retry limit.
        mBillingClient?.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        GBLog.d(TAG, "onBillingSetupFinished")
        // Only an OK setup triggers the purchase query; other codes are just logged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases()
        }
    }

    suspend fun querySkuDetails(productsList: ArrayList<GBAppInfoProduct>?) {
        GBLog.d(TAG, "querySkuDetails")

        // Blank or null store ids are skipped, e.g. ids "a", null and "" give skuList ["a"].
        val skuList = ArrayList<String>()
        productsList?.forEach {
            val productId = it.productStoreId
            if (!productId.isNullOrEmpty()) {
                skuList.add(productId)
            }
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
        withContext(Dispatchers.IO) {
            // Returns at once and the result arrives in onSkuDetailsResponse; with no client
            // nothing is sent and no callback follows.
            mBillingClient?.querySkuDetailsAsync(params, this@GBGooglePlaySubscriptionManager)
        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // Switches to the main thread because LiveData.value may only be set there.
        CoroutineScope(Dispatchers.Main).launch {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null) {
                    mSkuDetailsList.value = ArrayList(skuDetailsList)
                } else {
                    mSkuDetailsList.value = ArrayList()
                }
                GBLog.d(TAG, "onSkuDetailsResponse: received ${mSkuDetailsList.value!!.size} sku details")
            } else {
                GBLog.d(TAG, "onSkuDetailsResponse: subscriptions not found")
                // A failed query clears the list, so launchSubscriptionFlow then finds no product
                // and returns.
                mSkuDetailsList.value = ArrayList()
            }

            updateGBSubscriptionList()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A null purchase list counts as failure even when the response code is OK.
        if (purchases == null) {
            mPurchaseResultListener?.onSubscriptionPurchaseFailure()
            return
        }

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            mPurchaseResultListener?.onSubscriptionPurchaseFailure()
        } else {
            mPurchaseResultListener?.onSubscriptionPurchaseFailure()
        }
    }

    fun queryPurchases() {
        if (!isBillingClientReady()) return

        GBLog.d(TAG, "queryPurchases")
        CoroutineScope(Dispatchers.IO).launch {
            // The result comes back through onQueryPurchasesResponse.
            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS, this@GBGooglePlaySubscriptionManager)
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        CoroutineScope(Dispatchers.Main).launch {
            mPurchasesList.value = ArrayList(purchases)
            // Subscriptions already owned are reported through the same success callback as new
            // purchases, with an empty list when none are owned.
            handlePurchases(purchases)
        }
    }

    private fun handlePurchases(purchases: List<Purchase>?) {
        if (purchases != null) {
            val gbPurchasesList = ArrayList<GBPurchase>()
            purchases.forEach { purchase ->
                val gbPurchaseState: PurchaseState = when (purchase.purchaseState) {
                    // Any state other than PURCHASED or PENDING maps to UNKNOWN.
                    Purchase.PurchaseState.PURCHASED -> PurchaseState.PURCHASED
                    Purchase.PurchaseState.PENDING -> PurchaseState.PENDING
                    else -> PurchaseState.UNKNOWN
                }

                val gbPurchase = GBPurchase(
                    purchase.packageName,
                    purchase.skus[0],
                    purchase.purchaseToken,
                    purchase.orderId,
                    purchase.isAcknowledged,
                    gbPurchaseState
                )
                gbPurchasesList.add(gbPurchase)
            }

            // Called even when the list is empty.
            mPurchaseResultListener?.onSubscriptionPurchaseSuccess(gbPurchasesList)
        }
    }


    fun launchSubscriptionFlow(context: Activity, productId: String) {
        // Returns silently when the client is not ready; no listener is told.
        if (mSkuDetailsList.value == null || !isBillingClientReady()) return

        // Matches the product id exactly against each sku; an unknown id returns without
        // launching.
        val skuDetails = mSkuDetailsList.value!!.find { skuDetails -> productId == skuDetails.sku } ?: return
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        mBillingClient!!.launchBillingFlow(context, params)
    }

    private fun isBillingClientReady(): Boolean {
        return mBillingClient != null && mBillingClient!!.isReady
    }

    private fun updateGBSubscriptionList() {
        val subscriptionsList: ArrayList<GBSkuDetails> = ArrayList()

        if (mSkuDetailsList.value != null) {
            mSkuDetailsList.value!!.forEach {
                subscriptionsList.add(
                    GBSkuDetails(
                        sku = it.sku,
                        price = it.price,
                        title = it.title,
                        description = it.description,
                        priceCurrencyCode = it.priceCurrencyCode,
                        subscriptionPeriod = it.subscriptionPeriod,
                        freeTrialPeriod = it.freeTrialPeriod
                    )
                )
            }
        }

        // Uses setValue, so it must run on the main thread, as it does from onSkuDetailsResponse.
        mGbSubscriptionsLive.value = subscriptionsList
    }

    /**
     * Clears the lists asynchronously via postValue; the client and result listener are left as
     * they are.
     */
    fun reset(){
        this.mSkuDetailsList.postValue(ArrayList())
        this.mGbSubscriptionsLive.postValue(ArrayList())
        this.mPurchasesList.postValue(ArrayList())
    }
}
