/*
 * Declares the commerce analytics calls a stats provider must implement, covering cart changes,
 * checkout, payment info, purchases and item or list views. IExternalStatsModuleInterface exposes
 * an implementation through its commerceStatsManager property.
 */
package com.obvizo.v2.modules.externalStats.interfaces

import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType

interface ICommerceStatsInterface {

    /**
     * Takes the app's own StatsManager types for order, checkout path and payment, while
     * trackEcommercePurchase takes the same kinds of facts as plain strings and numbers.
     */
    fun trackEcommercePurchaseEvent(infos: GBCommerceBaseInfos?, orderInfos: StatsManager.OrderStatsInfos?, checkoutPath: StatsManager.CheckoutPath?, paymentType: StatsManager.PaymentMethod?, items: List<GBBagVariant>)

    fun trackAddToCartRepeatOrder(bag: GBBag)

    fun trackCartEvent(variant: GBVariant?, quantity: Long, actionType: BagActionType)

    /**
     * The coupon is a non-null String, so callers without a coupon must still pass a value.
     */
    fun trackBeginCheckout(value: Double, currency: String, coupon: String, items: List<GBBagVariant>)

    fun trackAddPaymentInfo()

    fun trackEcommercePurchase(transactionID: String, value: Double, currency: String, tax: Double, shipping: Double, paymentType: String, coupon: String, affiliation: String, items: List<GBBagVariant>)

    fun trackSelectContent(eventName: String?, contentId: String?)

    fun trackViewItem(eventName: String, itemId: String, itemName: String, itemBrand: String, price: Double, currency: String)

    fun trackViewItemList(eventName: String?)

    fun trackViewSearchResults(searchTerm: String?)

    /**
     * Its parameters match trackRemoveFromCart, except that here itemId is non-null.
     */
    fun trackAddToCard(
        eventName: String,
        itemId: String,
        itemName: String,
        itemBrand: String,
        quantity: Long,
        price: Double,
        currency: String
    )

    fun trackRemoveFromCart(
        eventName: String,
        itemId: String?,
        itemName: String,
        itemBrand: String,
        quantity: Long,
        price: Double,
        currency: String
    )

}
