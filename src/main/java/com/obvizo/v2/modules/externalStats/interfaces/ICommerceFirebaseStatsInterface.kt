/*
 * Declares the hooks for reporting shop activity: list, content, search and item views, cart
 * changes, repeat orders, payment info, checkout start and purchase. Callers pass plain strings
 * and numbers or the shop's own models, and each implementation maps them to event fields.
 */
package com.obvizo.v2.modules.externalStats.interfaces

import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType

interface ICommerceFirebaseStatsInterface {
    fun trackViewItemList(itemCategory: String)
    fun trackSelectContent(contentType: String,itemId: String)
    fun trackViewSearchResults(searchTerms: String)
    fun trackViewItem(itemId: String,itemName:String,itemCategory:String,itemVariant:String)
    fun trackAddToCartRepeatOrder(bag: GBBag)
    fun trackAddPaymentInfo()
    fun trackBeginCheckout(value: Double,currency: String,transactionId: String)
    fun trackEcommercePurchaseEvent(
        commerceBaseInfos: GBCommerceBaseInfos,
        order: StatsManager.OrderStatsInfos,
        checkoutPath: StatsManager.CheckoutPath,
        paymentMethod: StatsManager.PaymentMethod
    )
    /**
     * One method carries every cart change; the BagActionType argument tells the implementation
     * which kind of change happened.
     */
    fun trackCartEvent(variant: GBVariant, quantity: Long, actionType: BagActionType)
}
