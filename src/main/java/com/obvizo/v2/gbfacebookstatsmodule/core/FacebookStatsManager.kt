/*
 * Forwards the app's stats calls to the Facebook App Events logger by turning each tracked action
 * into an event name plus a Bundle of parameters. initProvider decides whether tracking is on by
 * checking a settings flag and the Facebook id and client token resources, then configures the
 * SDK. After that, startTrackingStats must receive an Activity so an AppEventsLogger exists. The
 * sending methods check isInitialized and go through that shared logger, so events raised before
 * any Activity has started are dropped. Product data is wrapped in ProductStatContent and
 * serialised to JSON for the content parameter; checkout and purchase build one entry per bag
 * variant.
 */
package com.obvizo.v2.gbfacebookstatsmodule.core

import android.app.Activity
import android.location.Location
import android.os.Bundle

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT
import com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT_ID
import com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT_TYPE
import com.facebook.appevents.AppEventsLogger
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.mygbcommerce.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.obvizo.v2.gbfacebookstatsmodule.core.utils.ProductStatContent
import com.obvizo.v2.gbfacebookstatsmodule.core.utils.toJSONArrayString
import com.obvizo.v2.gbfacebookstatsmodule.core.utils.toJSONObject
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface

import java.math.BigDecimal
import java.util.Currency

import org.json.JSONArray

/**
 * Because this is an object, its logger and flag are shared by the whole process, so each Activity
 * that starts tracking replaces the logger used by every later call.
 */
object FacebookStatsManager: AbsBaseStatsProvider(), ICommerceStatsInterface {

    /**
     * Stays null until startTrackingStats runs with a non-null Activity after a successful init;
     * until then the logger?. calls below send nothing.
     */
    private var logger: AppEventsLogger? = null
    /**
     * Guards logger creation and every sending method below; it becomes true only after the SDK
     * has been configured.
     */
    private var isInitialized = false

    // ------------------------------------------------------------------
    // region Override

    override fun initProvider() {
        // Cleared before the checks so that calling init again with tracking now disabled turns
        // tracking off, although an existing logger is kept.
        isInitialized = false
        if (!isFacebookStatsEnabled()) {
            return
        }
        // Sandbox builds also switch on SDK debug mode and APP_EVENTS logging, so events can be
        // followed in the log.
        if (GBApplication.isSandboxApp()) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }
        // These SDK switches are reached only when isFacebookStatsEnabled passed, so a disabled
        // configuration leaves the SDK settings untouched.
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        FacebookSdk.setAutoInitEnabled(true)
        isInitialized = true
    }

    override fun startTrackingStats(activity: Activity?) {
        // A null Activity keeps whatever logger already exists, and each call with an Activity
        // creates a new logger in place of the old one.
        activity?.let {
            if (isInitialized) {
                logger = AppEventsLogger.newLogger(it)
            }
        }
    }

    override fun stopTrackingStats(activity: Activity?) {
        // Do Nothing
    }

    // endregion Override
    // ------------------------------------------------------------------
    // region Tracking Functions

    override fun trackSharing(sharedItem: StatsManager.SharedStatsItem?) {
        // A null item skips the event entirely, while each blank or invalid field, as judged by
        // Utils.isStringValid, is sent as "Not Set" rather than left out.
        if (isInitialized && sharedItem != null) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, if (Utils.isStringValid(sharedItem.itemId)) sharedItem.itemId else "Not Set")
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, if (Utils.isStringValid(sharedItem.contentType)) sharedItem.contentType else "Not Set")
            parameters.putString("shareMethod", if (Utils.isStringValid(sharedItem.method)) sharedItem.method else "Not Set")
            logger?.logEvent("share", parameters)
        }
    }

    /**
     * The category becomes the event name and label and action become parameters; any null is
     * replaced by an empty string.
     */
    override fun trackEvent(category: String ?, action: String ?, label: String ?) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString("label", label ?: "")
            parameters.putString("action", action ?: "")
            logger?.logEvent(category ?: "", parameters)
        }
    }

    override fun trackLogout() {

    }

    /**
     * Each map entry is copied as a string parameter; a null map skips the event, while an empty
     * map still logs it with no parameters.
     */
    override fun trackEventWithCustomParams(mediaEvent: String, parametersMap: HashMap<String, String>?) {
        if (isInitialized && parametersMap != null) {
            val parameters = Bundle()
            for ((key, value) in parametersMap) {
                parameters.putString(key, value)
            }
            logger?.logEvent(mediaEvent, parameters)
        }
    }

    override fun trackPageView(itemId: String?, index: String?) {

    }

    override fun trackLocation(location: Location?) {

    }

    /**
     * The method is passed through as given, without the "Not Set" fallback that trackSignUp
     * applies.
     */
    override fun trackLogin(method: String) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString("loginMethod", method)
            logger?.logEvent("login", parameters)
        }
    }

    override fun trackSearch(searchItem: StatsManager.SearchStatsItem) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, if (Utils.isStringValid(searchItem.contentType)) searchItem.contentType else "Not Set")
            parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, if (Utils.isStringValid(searchItem.searchTerms)) searchItem.searchTerms else "Not Set")
            // The success value is sent as its string form rather than as a typed value.
            parameters.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, searchItem.success.toString())
            logger?.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters)
        }
    }

    override fun trackSignUp(method: String) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString("loginMethod", if (Utils.isStringValid(method)) method else "Not Set")
            logger?.logEvent("SignUp", parameters)
        }
    }

    /**
     * The event value is productPrice exactly as given and is not multiplied by quantity; for
     * example, 3 items at 10.0 log a value of 10.0 with quantity 3 inside the content JSON.
     */
    override fun trackAddToCard(
        itemId: String,
        itemName: String,
        itemCategory: String,
        itemVariant: String,
        quantity: Long,
        productPrice: Double,
        currency: String
    ) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString(EVENT_PARAM_CONTENT_ID, itemId)
            val stats = ProductStatContent(
                productId = itemId,
                productTitle = itemName,
                productCategory = itemCategory,
                productOptions = itemVariant,
                quantity = quantity,
                price = productPrice
            )
            // The content parameter is a JSON array string that holds this one product, so it has
            // the same shape as the multi-item arrays built for checkout.
            parameters.putString(EVENT_PARAM_CONTENT, stats.toJSONArrayString())
            parameters.putString(EVENT_PARAM_CONTENT_TYPE, "product")
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            logger?.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, productPrice, parameters)
        }
    }

    /**
     * Builds the same parameters as trackAddToCart but under a custom event name; a null title
     * becomes an empty string in the content JSON.
     */
    override fun trackRemoveFromCart(
        itemId: String,
        productTitle: String?,
        itemCategory: String,
        itemVariant: String,
        quantity: Long,
        productPrice: Double,
        currency: String
    ) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString(EVENT_PARAM_CONTENT_ID, itemId)
            val stats = ProductStatContent(
                productId = itemId,
                productTitle = productTitle ?: "",
                productCategory = itemCategory,
                productOptions = itemVariant,
                quantity = quantity,
                price = productPrice
            )
            parameters.putString(EVENT_PARAM_CONTENT, stats.toJSONArrayString())
            parameters.putString(EVENT_PARAM_CONTENT_TYPE, "product")
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            logger?.logEvent("RemoveFromCart", productPrice, parameters) // TODO Could be nice to create an event constant in the appEventsConstants FB class
        }
    }

    override fun trackCartEvent(variant: GBVariant?, quantity: Long, actionType: BagActionType) {
    }

    override fun trackAddToCartRepeatOrder(bag: GBBag) {
    }

    /**
     * Sends the whole bag: content holds one JSON object per variant, and NUM_ITEMS is the sum of
     * the quantities. For example, two variants with quantities 2 and 3 give 2 content entries and
     * NUM_ITEMS 5. The event value is the given total.
     */
    override fun trackBeginCheckout(total: Double, currency: String, transactionId: String, bagVariants: List<GBBagVariant>) {
        if (isInitialized) {
            var content = JSONArray()
            for (variant in getStatProductsList(bagVariants)) {
                content.put(variant.toJSONObject())
            }
            // The count is accumulated as an Int because putInt below expects one.
            var itemQty = 0
            for (variant in bagVariants) {
                itemQty += variant.quantity
            }
            val parameters = Bundle()
            parameters.putString(EVENT_PARAM_CONTENT, content.toString())
            parameters.putString(EVENT_PARAM_CONTENT_TYPE, "product_group")
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemQty)
            logger?.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, total, parameters)
        }
    }

    /**
     * Sends the same content, type, currency and item-count parameters as trackBeginCheckout, but
     * through logPurchase, using the given total and currency as the purchase amount.
     */
    override fun trackEcommercePurchase(
        currency: String,
        total: Double,
        transactionId: String,
        tax: Double,
        shipping: Double,
        coupon: String,
        checkoutPath: String,
        paymentMethod: String,
        bagVariants: List<GBBagVariant>
    ) {
        if (isInitialized) {
            var content = JSONArray()
            for (variant in getStatProductsList(bagVariants)) {
                content.put(variant.toJSONObject())
            }
            var itemQty = 0
            for (variant in bagVariants) {
                itemQty += variant.quantity
            }
            val parameters = Bundle()
            parameters.putString(EVENT_PARAM_CONTENT, content.toString())
            parameters.putString(EVENT_PARAM_CONTENT_TYPE, "product_group")
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemQty)
            // Going through total.toString() keeps the decimal as printed (for example 19.99)
            // instead of the double's full binary expansion; Currency.getInstance throws
            // IllegalArgumentException when the code is not a valid ISO 4217 currency.
            logger?.logPurchase(BigDecimal(total.toString()), Currency.getInstance(currency), parameters)
        }
    }

    override fun trackEcommercePurchaseEvent(cartInfos: GBCommerceBaseInfos?, orderInfos: StatsManager.OrderStatsInfos?, checkoutPath: StatsManager.CheckoutPath?, paymentMethod: StatsManager.PaymentMethod?, bagVariants: List<GBBagVariant>) {
    }

    override fun trackViewItem(itemId: String, itemName: String, itemCategory: String, itemVariant: String, productPrice: Double, currency: String) {
        if (isInitialized) {
            val parameters = Bundle()
            // A viewed item is always reported with quantity 1, and its price is also used as the
            // event value.
            val stats = ProductStatContent(
                productId = itemId,
                productTitle = itemName,
                productCategory = itemCategory,
                productOptions = itemVariant,
                quantity = 1L,
                price = productPrice
            )
            parameters.putString(EVENT_PARAM_CONTENT, stats.toJSONArrayString())
            parameters.putString(EVENT_PARAM_CONTENT_TYPE, "product")
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            logger?.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, productPrice, parameters)
        }
    }

    override fun trackViewItemList(category: String?) {
        if (isInitialized) {
            val parameters = Bundle()
            // The category is stored as given, so a null category is put into the Bundle as a null
            // string.
            parameters.putString("itemCategory", category)
            logger?.logEvent("ViewItemList", parameters) // TODO Could be nice to add this event to FB constants
        }
    }

    override fun trackViewSearchResults(searchQuery: String?) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchQuery)
            logger?.logEvent("ViewSearchResults", parameters) // TODO Could be nice to add this event to FB constants
        }
    }

    override fun trackSelectContent(contentType: String?, contentId: String?) {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString(EVENT_PARAM_CONTENT_TYPE, contentType)
            parameters.putString(EVENT_PARAM_CONTENT_ID, contentId)
            logger?.logEvent("SelectContent", parameters) // TODO Could be nice to add this event to FB constants
        }
    }

    /**
     * Always reports success as "true", since this call carries no outcome.
     */
    override fun trackAddPaymentInfo() {
        if (isInitialized) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "true")
            logger?.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, parameters)
        }
    }

    // endregion Tracking Functions
    // ------------------------------------------------------------------
    // region Private Functions

    private fun getStatProductsList(bagVariants: List<GBBagVariant>) : List<ProductStatContent> {
        // The list is sized up front, and its entries keep the order of bagVariants, so content
        // arrays follow the bag order.
        val statsList = ArrayList<ProductStatContent>(bagVariants.size)
        bagVariants.forEach {
            // The category is taken from the product's collection id at index 0, turned into a
            // string, and the quantity is widened to Long to fit ProductStatContent.
            statsList.add(
                ProductStatContent(
                    productId = it.variant.product.id,
                    productTitle = it.variant.product.title,
                    productCategory = it.variant.product.getCollectionIdFromIndex(0).toString(),
                    productOptions = it.variant.optionsTextStats,
                    quantity = it.quantity.toLong(),
                    price = it.variant.price
                )
            )
        }
        return statsList
    }

    /**
     * Reads the resources through the application context, so it works before any Activity exists.
     * All conditions must hold: the settings flag is on, and both the id and the token are
     * non-empty and differ from "000000000". If either string is empty or equals that literal,
     * tracking stays off.
     */
    private fun isFacebookStatsEnabled(): Boolean {
        val facebookId = GBApplication.getAppContext().resources.getString(R.string.app_id_facebook)
        val clientToken = GBApplication.getAppContext().resources.getString(R.string.client_token_facebook)
        return Settings.getGbsettingsStatsFacebookAppEventEnabled() && facebookId.isNotEmpty() && facebookId != "000000000"
            && clientToken.isNotEmpty() && clientToken != "000000000"
    }

    // endregion Private Functions
    // ------------------------------------------------------------------
}
