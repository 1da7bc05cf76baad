/*
 * Sends commerce tracking events (cart changes, checkout, purchase, item and list views, search,
 * content selection, payment info) to Firebase Analytics and, when the Facebook stats module is
 * activated, to that module's commerce stats manager. Each public method fills a Bundle with
 * Firebase parameters only while FirebaseStatsManager.mFirebaseAnalytics is non-null, then
 * forwards its arguments to Facebook on its own, so either sink can run without the other. Cart
 * tracking starts in trackCartEvent(GBVariant...), which resolves category, name and variant text.
 * The string overload then picks the currency and dispatches by BagActionType to trackAddToCard or
 * trackRemoveFromCart, and trackAddToCard reroutes negative quantities to removal. Purchases enter
 * through trackEcommercePurchaseEvent, which unpacks stats objects into trackEcommercePurchase,
 * and repeat orders replay every bag item as an add-to-cart on a background thread.
 */
package com.obvizo.v2.externalstats.module.implementations

import android.os.Bundle

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.externalstats.core.providers.FirebaseStatsManager
import com.obvizo.v2.externalstats.module.facebookstats.FacebookStatsModuleManager
import com.obvizo.v2.externalstats.module.facebookstats.interfaces.IFacebookStatsModuleInterface
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds no state except constant keys; the analytics instance and the module flags it reads live
 * in FirebaseStatsManager, FacebookStatsModuleManager and GBCommerceModuleManager.
 */
class CommerceStatsManager : ICommerceStatsInterface {
    /**
     * Log tag for the errors caught in the GBVariant trackCartEvent overload and in
     * trackAddToCartRepeatOrder.
     */
    private val TAG = "CommerceFirebaseStatsManager"
    /**
     * Custom parameter keys that are not FirebaseAnalytics.Param constants; they are used only on
     * the purchase event.
     */
    private val CHECKOUT_PATH = "checkout_path"
    private val PAYMENT_METHOD = "payment_method"

    /**
     * Track add to cart event
     * @param itemId
     * @param itemName
     * @param itemCategory
     * @param itemVariant
     * @param quantity
     * @param price
     * @param currency
     */
    override fun trackAddToCard(
        itemId: String,
        itemName: String,
        itemCategory: String,
        itemVariant: String,
        quantity: Long,
        price: Double,
        currency: String,
    ) {
        // The sign of quantity picks the event: quantity -2 at price 5.0 goes to
        // trackRemoveFromCart, which reports quantity 2 and value 10.0, while quantity 0 matches
        // neither branch and sends nothing to either sink. The name is passed already run through
        // helperFormatLabelString.
        if (quantity < 0) {
            trackRemoveFromCart(
                itemId,
                FirebaseStatsManager.helperFormatLabelString(itemName),
                itemCategory,
                itemVariant,
                quantity,
                price,
                currency,
            )
        } else if (quantity > 0) {
            // While the analytics instance is null the Firebase event is skipped without error;
            // the Facebook forwarding below does not depend on it.
            if (FirebaseStatsManager.mFirebaseAnalytics != null) {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    FirebaseStatsManager.helperFormatLabelString(itemName),
                )
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant)
                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity)
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, price)
                // VALUE is the line total, for example quantity 3 at price 2.5 gives 7.5.
                bundle.putDouble(
                    FirebaseAnalytics.Param.VALUE,
                    quantity * price,
                )
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle)
            }

            // Facebook receives the raw itemName, not the formatted label. The bridge is cast to
            // IFacebookStatsModuleInterface, so a bridge of another type throws ClassCastException
            // here.
            if (FacebookStatsModuleManager.isModuleActivated) {
                (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                    .trackAddToCard(itemId, itemName, itemCategory, itemVariant, quantity, price, currency)
            }
        }
    }

    /**
     * Track remove from cart event
     * @param itemId
     * @param itemName
     * @param itemCategory
     * @param itemVariant
     * @param quantity
     * @param price
     * @param currency
     */
    override fun trackRemoveFromCart(
        itemId: String,
        itemName: String?,
        itemCategory: String,
        itemVariant: String,
        quantity: Long,
        price: Double,
        currency: String,
    ) {
        // A zero quantity returns before either sink is reached; any other value is copied so it
        // can be turned positive below.
        var _quantity = 0L
        if (quantity == 0L) {
            return
        } else {
            _quantity = quantity
        }
        if (FirebaseStatsManager.mFirebaseAnalytics != null) {
            //Inverse quantity before sending the event.
            _quantity = Math.abs(_quantity)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                FirebaseStatsManager.helperFormatLabelString(itemName),
            )
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
            bundle.putSerializable(
                FirebaseAnalytics.Param.ITEM_VARIANT,
                itemVariant,
            )
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, _quantity)
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, price)
            // Value uses the positive quantity, so a change of -2 at price 4.0 is reported as 8.0.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, _quantity * price)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle)
        }

        // Facebook receives _quantity rather than the quantity argument.
        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackRemoveFromCart(itemId, itemName, itemCategory, itemVariant, _quantity, price, currency)
        }
    }

    /**
     * Track Cart (add, update quantity, remove) events
     * @param variant
     * @param quantity
     * @param actionType
     */
    override fun trackCartEvent(
        variant: GBVariant?,
        quantity: Long,
        actionType: BagActionType,
    ) {
        // A null variant sends nothing, and any exception while resolving the fields, including a
        // failed cast, is logged instead of thrown.
        variant?.let {
            try {
                // The category comes from the product's first collection id: it is turned into a
                // string, mapped to a commerce section id, and that section's title from Settings
                // is used.
                val productId = variant.product.getCollectionIdFromIndex(0)
                val category = Settings.getGbsettingsSectionsTitle(Settings.getCommerceSectionId("" + productId))
                // Products whose section title is not a valid string are not tracked at all.
                if (Utils.isStringValid(category)) {
                    val itemId = (variant.product as AbsCommerceBaseModel).id
                    val itemName = variant.product.title
                    val itemVariant = variant.optionsTextStats
                    // Calls the string overload below, which checks the commerce module and
                    // chooses the currency.
                    trackCartEvent(itemId, itemName, category, itemVariant, quantity, variant.price, actionType)
                }
            } catch (e: Exception) {
                GBLog.e(TAG, e.message, e)
            }
        }
    }

    /**
     * Track Cart (add, update quantity, remove) events
     * @param itemId
     * @param itemName
     * @param itemCategory
     * @param itemVariant
     * @param quantity
     * @param price
     * @param actionType
     */
    fun trackCartEvent(
        itemId: String,
        itemName: String,
        itemCategory: String,
        itemVariant: String,
        quantity: Long,
        price: Double,
        actionType: BagActionType,
    ) {
        // Nothing is tracked while the commerce module is not activated.
        if (GBCommerceModuleManager.getInstance().isModuleActivated) {
            val commerceBaseInfos =
                (GBCommerceModuleManager.getInstance().bridgeImplementation as ICommerceModuleInterface).getCommerceBaseInfos()
            // Falls back to "$" when the base infos are null or their currency is not a valid
            // string.
            val currency =
                if (commerceBaseInfos != null && Utils.isStringValid(commerceBaseInfos.currency)) commerceBaseInfos.currency else "$"
            // ADD and UPDATE_QUANTITY both rely on the sign handling in trackAddToCard, so an
            // update of -1 becomes a removal and an update of 0 sends nothing; REMOVE accepts
            // either sign, and any other action type is ignored.
            when (actionType) {
                BagActionType.ADD ->
                    trackAddToCard(
                        itemId,
                        itemName,
                        itemCategory,
                        itemVariant,
                        quantity,
                        price,
                        currency,
                    )

                BagActionType.UPDATE_QUANTITY ->
                    trackAddToCard(
                        itemId,
                        itemName,
                        itemCategory,
                        itemVariant,
                        quantity,
                        price,
                        currency,
                    )

                BagActionType.REMOVE ->
                    trackRemoveFromCart(
                        itemId,
                        itemName,
                        itemCategory,
                        itemVariant,
                        quantity,
                        price,
                        currency,
                    )

                else -> {}
            }
        }
    }

    /**
     * Track add to cart with repeat order feature
     * @param bag
     */
    override fun trackAddToCartRepeatOrder(bag: GBBag) {
        // Runs on the shared thread pool, so the loop and its sleeps never block the caller, and
        // the events are sent after this method has returned.
        GBThreadPoolExecutor.instance().execute {
            val commerceBaseInfos =
                (GBCommerceModuleManager.getInstance().bridgeImplementation as ICommerceModuleInterface?)?.getCommerceBaseInfos()
            // Each bag item becomes one add-to-cart event carrying that item's quantity. Unlike
            // trackCartEvent, the category is not checked for validity before sending.
            for (bagVariI in bag.items) {
                try {
                    val variant = bagVariI.variant
                    val productId = variant.product.getCollectionIdFromIndex(0)
                    val category = Settings.getGbsettingsSectionsTitle(Settings.getCommerceSectionId("" + productId))
                    // Short pause between consecutive events
                    Thread.sleep(1)
                    val itemId = (variant.product as AbsCommerceBaseModel).id
                    val itemName = variant.product.title
                    val itemVariant = variant.optionsTextStats
                    val quantity: Long = bagVariI.quantity.toLong()
                    val price: Double = variant.price
                    // A null commerceBaseInfos falls back to "$", as in trackCartEvent.
                    val currency = commerceBaseInfos?.currency ?: "$"
                    // Going through trackAddToCard means an item with quantity 0 is skipped, and a
                    // negative one is reported as a removal.
                    trackAddToCard(
                        itemId,
                        itemName,
                        category,
                        itemVariant,
                        quantity,
                        price,
                        currency,
                    )
                } catch (e: InterruptedException) {
                    GBLog.e(TAG, e.message)
                }
            }
        }
    }

    /**
     * Track begin checkout
     * @param value
     * @param currency
     * @param transactionId
     * @param bagVariants
     */
    override fun trackBeginCheckout(
        value: Double,
        currency: String,
        transactionId: String,
        bagVariants: List<GBBagVariant>,
    ) {
        // bagVariants is not put in the Firebase bundle; it is only forwarded to Facebook.
        if (FirebaseStatsManager.mFirebaseAnalytics != null) {
            val bundleCheckout = Bundle()
            bundleCheckout.putDouble(FirebaseAnalytics.Param.VALUE, value)
            bundleCheckout.putString(FirebaseAnalytics.Param.CURRENCY, currency)
            // The transaction id is attached only when the Google Analytics anonymization setting
            // is off.
            if (!Settings.getGbsettingsStatsGoogleAnalyticsAnonymization()) {
                bundleCheckout.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId)
            }
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundleCheckout)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackBeginCheckout(value, currency, transactionId, bagVariants)
        }
    }

    /**
     * Track e commerce purchase event
     * @param currency
     * @param value
     * @param transactionId
     * @param tax
     * @param shipping
     * @param couponCode
     * @param checkoutPath
     * @param paymentMethod
     * @param bagVariants
     */
    override fun trackEcommercePurchase(
        currency: String,
        value: Double,
        transactionId: String,
        tax: Double,
        shipping: Double,
        couponCode: String,
        checkoutPath: String,
        paymentMethod: String,
        bagVariants: List<GBBagVariant>,
    ) {
        if (FirebaseStatsManager.mFirebaseAnalytics != null) {
            val bundleCheckout = Bundle()
            bundleCheckout.putString(FirebaseAnalytics.Param.CURRENCY, currency)
            bundleCheckout.putDouble(FirebaseAnalytics.Param.VALUE, value)
            bundleCheckout.putDouble(FirebaseAnalytics.Param.TAX, tax)
            bundleCheckout.putDouble(FirebaseAnalytics.Param.SHIPPING, shipping)
            // The coupon parameter is omitted unless Utils.isStringNonNull accepts the code.
            if (Utils.isStringNonNull(couponCode)) {
                bundleCheckout.putString(FirebaseAnalytics.Param.COUPON, couponCode)
            }
            //Custom params
            bundleCheckout.putString(CHECKOUT_PATH, checkoutPath)
            bundleCheckout.putString(PAYMENT_METHOD, paymentMethod)

            // The same anonymization rule as begin checkout decides whether the transaction id is
            // sent.
            if (!Settings.getGbsettingsStatsGoogleAnalyticsAnonymization()) {
                bundleCheckout.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId)
            }
            // The event name is the literal "ecommerce_purchase", not a FirebaseAnalytics.Event
            // constant.
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent("ecommerce_purchase", bundleCheckout)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager().trackEcommercePurchase(
                currency,
                value,
                transactionId,
                tax,
                shipping,
                couponCode,
                checkoutPath,
                paymentMethod,
                bagVariants,
            )
        }
    }

    /**
     * Track e commerce purchase event
     * @param commerceBaseInfos
     * @param orderStatsInfos
     * @param checkoutPath
     * @param paymentMethod
     * @param bagVariants
     */
    override fun trackEcommercePurchaseEvent(
        commerceBaseInfos: GBCommerceBaseInfos?,
        orderStatsInfos: StatsManager.OrderStatsInfos?,
        checkoutPath: StatsManager.CheckoutPath?,
        paymentMethod: StatsManager.PaymentMethod?,
        bagVariants: List<GBBagVariant>,
    ) {
        // All four arguments must be non-null; if any one is null, no purchase is sent to either
        // sink.
        if (commerceBaseInfos != null && orderStatsInfos != null && checkoutPath != null && paymentMethod != null) {
            val currency = commerceBaseInfos.currency
            val value = orderStatsInfos.total
            val transactionId = orderStatsInfos.id
            val tax = orderStatsInfos.taxAmount
            val shipping = orderStatsInfos.shippingCost
            val couponCode = orderStatsInfos.promoCode
            // The checkout path and payment method are sent as their path_name and payment_name
            // strings.
            val checkoutPathString = checkoutPath.path_name
            val paymentMethodString = paymentMethod.payment_name
            trackEcommercePurchase(
                currency, value,
                transactionId, tax, shipping, couponCode, checkoutPathString, paymentMethodString, bagVariants,
            )
        }
    }

    /**
     * Track view item event
     * @param itemId
     * @param itemName
     * @param itemCategory
     * @param itemVariant
     * @param price
     * @param currency
     */
    override fun trackViewItem(
        itemId: String,
        itemName: String,
        itemCategory: String,
        itemVariant: String,
        price: Double,
        currency: String,
    ) {
        // Price and currency are left out of the Firebase bundle; only the Facebook call receives
        // them.
        if (FirebaseStatsManager.mFirebaseAnalytics != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                FirebaseStatsManager.helperFormatLabelString(itemName),
            )
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant)
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackViewItem(itemId, itemName, itemCategory, itemVariant, price, currency)
        }
    }

    /**
     * Track view item list event
     * @param categoryId
     */
    override fun trackViewItemList(categoryId: String?) {
        // A null categoryId skips only the Firebase event; the Facebook call still runs and
        // receives the null.
        if (FirebaseStatsManager.mFirebaseAnalytics != null && categoryId != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryId)
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackViewItemList(categoryId)
        }
    }

    /**
     * Track view search results
     * @param searchTerm
     */
    override fun trackViewSearchResults(searchTerm: String?) {
        // As in trackViewItemList, a null search term skips only Firebase, and Facebook receives
        // the unformatted term.
        if (FirebaseStatsManager.mFirebaseAnalytics != null && searchTerm != null) {
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.SEARCH_TERM,
                FirebaseStatsManager.helperFormatLabelString(searchTerm),
            )
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackViewSearchResults(searchTerm)
        }
    }

    /**
     * Track select content event
     * @param contentType
     * @param itemId
     */
    override fun trackSelectContent(
        contentType: String?,
        itemId: String?,
    ) {
        // Firebase needs both contentType and itemId to be non-null, while Facebook is called with
        // them as given.
        if (FirebaseStatsManager.mFirebaseAnalytics != null && contentType != null && itemId != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackSelectContent(contentType, itemId)
        }
    }

    /**
     * Track add payment info
     */
    override fun trackAddPaymentInfo() {
        if (FirebaseStatsManager.mFirebaseAnalytics != null) {
            // The event is logged with a null bundle, so it carries no parameters.
            FirebaseStatsManager.mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null)
        }

        if (FacebookStatsModuleManager.isModuleActivated) {
            (FacebookStatsModuleManager.bridgeImplementation as IFacebookStatsModuleInterface).getFacebookCommerceStatsManager()
                .trackAddPaymentInfo()
        }
    }
}
