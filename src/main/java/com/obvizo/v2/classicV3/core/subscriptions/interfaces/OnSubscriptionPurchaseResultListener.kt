package com.obvizo.v2.classicV3.core.subscriptions.interfaces

import com.obvizo.v2.classicV3.core.subscriptions.models.GBPurchase

/**
 * Told the user's subscriptions, as the store answers them after a purchase or a query.
 */
interface OnSubscriptionPurchaseResultListener {

    /**
     * @param purchases the subscriptions the user holds, paid or pending; empty when none
     */
    fun onSubscriptionPurchaseSuccess(purchases: ArrayList<GBPurchase>)

    /**
     * The purchase was not made.
     */
    fun onSubscriptionPurchaseFailure()
}
