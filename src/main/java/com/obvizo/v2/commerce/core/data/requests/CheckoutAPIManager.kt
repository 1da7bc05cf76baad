package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.network.HttpResult
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBCustomer
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.Settings
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The order of a checkout on the commerce API: created from the device's bag, then changed one
 * part at a time, the API answering the whole order with its totals recomputed each time.
 * - `POST /commerceapi/v1.3/front/order/<webzineId>/` {"bag_uid"} creates it;
 * - `PATCH .../order/<webzineId>/<orderId>/` with the parts that change;
 * - `DELETE .../order/<webzineId>/<orderId>/` drops it.
 * `POST /commerceapi/v1.3/front/customer/<webzineId>/register/` creates a shop user, who is then
 * logged in. Callbacks are called on the thread of the request.
 */
object CheckoutAPIManager {

    private val TAG = CheckoutAPIManager::class.java.simpleName
    private const val TIMEOUT = 30000
    private const val RETRIES = 2

    private fun ordersUrl(): String =
            CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/order/" + Settings.getWebzineid() + "/"

    private fun orderUrl(orderId: String?): String = ordersUrl() + orderId + "/"

    private fun orderResponse(result: HttpResult): CommerceAPIResponse<GBOrder> =
            CommerceAPIResponse.handleAPIResponse(result, GBOrder::class.java, false, CommerceAPIResponse())

    /** The order's changes go one after the other, so that their answers come back in the order sent. */
    private val orderChanges = Executors.newSingleThreadExecutor()

    private fun patch(orderId: String?, params: JSONObject, callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        orderChanges.execute {
            callback(orderResponse(AuthJWTRequests.patch(orderUrl(orderId), params, UTMParamsManager.getInstance().utmParams, TIMEOUT, RETRIES)))
        }
    }

    private fun JSONObject.putAddress(key: String, address: GBCustomerAddress?): JSONObject =
            put(key, address?.toJSONObject() ?: JSONObject.NULL)

    /**
     * Creates the order of the device's bag; the bag itself is the API's copy, which [bag] shows.
     */
    fun postOrder(bag: GBBag?, callback: (CommerceAPIResponse<GBOrder>?) -> Unit) {
        GBLog.d(TAG, "order of a bag of " + (bag?.items?.size ?: 0) + " lines")
        val params = JSONObject().put("bag_uid", CommerceRepository.getInstance().bagRepository.bagUid)
        GBThreadPoolExecutor.instance().execute {
            callback(orderResponse(AuthJWTRequests.post(ordersUrl(), params, UTMParamsManager.getInstance().utmParams, TIMEOUT, RETRIES)))
        }
    }

    fun deleteOrder(orderId: String?, callback: () -> Unit) {
        GBThreadPoolExecutor.instance().execute {
            AuthJWTRequests.delete(orderUrl(orderId), null, UTMParamsManager.getInstance().utmParams, TIMEOUT, RETRIES)
            callback()
        }
    }

    /**
     * @param slot the delivery slot chosen of that method, null for none
     */
    fun patchOrderShippingMethod(orderId: String?, shippingMethodId: String?, slot: GBDeliverySlots?, callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        patch(orderId, JSONObject().put("shipping_method_id", shippingMethodId ?: "").put("delivery_slot", slot?.getJSONObject() ?: JSONObject.NULL), callback)
    }

    /**
     * Ships to (or bills to) a saved address of the logged-in user.
     *
     * @param billingDiffers false to bill to the shipping address as well
     */
    fun patchOrderAddressIdChanged(orderId: String?, isShipping: Boolean, addressId: String, callback: (CommerceAPIResponse<GBOrder>) -> Unit, billingDiffers: Boolean) {
        val params = JSONObject().put(if (isShipping) "shipping_address_id" else "billing_address_id", addressId)
        if (isShipping && !billingDiffers) {
            params.put("billing_address_id", addressId)
        }
        patch(orderId, params, callback)
    }

    /**
     * Gives the order to the logged-in user, with these addresses if not null.
     */
    fun patchOrderUserLoggedinChanged(orderId: String?, userId: String?, shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?,
                                      callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        val params = JSONObject().put("user_id", userId)
        shippingAddress?.id?.let { params.put("shipping_address_id", it) }
        billingAddress?.id?.let { params.put("billing_address_id", it) }
        patch(orderId, params, callback)
    }

    /**
     * @param promoCode "" to take the code off
     */
    fun patchOrderPromoCode(orderId: String?, promoCode: String, callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        patch(orderId, JSONObject().put("promo_code", promoCode), callback)
    }

    /**
     * A guest's details: e-mail, addresses (null leaves one as it is) and phone.
     */
    fun patchOrderAddressChanged(orderId: String?, email: String?, shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?,
                                 phone: String?, acceptTerms: Boolean, shippingDiffers: Boolean, callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        val params = JSONObject().put("email", email ?: JSONObject.NULL).put("phone", phone ?: JSONObject.NULL)
                .put("accept_terms", acceptTerms).put("shipping_differs", shippingDiffers)
        shippingAddress?.let { params.putAddress("shipping_address", it) }
        billingAddress?.let { params.putAddress("billing_address", it) }
        patch(orderId, params, callback)
    }

    /**
     * Changes the order's fields named in [params] (company, vat_number, customer_note, phone…).
     */
    fun patchOrderParams(orderId: String?, params: JSONObject, callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        patch(orderId, params, callback)
    }

    fun patchOrderTermsOfService(orderId: String?, accepted: Boolean, callback: (CommerceAPIResponse<GBOrder>) -> Unit) {
        patch(orderId, JSONObject().put("accept_terms", accepted), callback)
    }

    /**
     * Creates a shop user with these addresses and logs them in; the response's data is their
     * account.
     */
    fun registerUser(email: String?, password: String?, phone: String?, shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?,
                     shippingDiffers: Boolean, callback: (CommerceAPIResponse<*>?) -> Unit) {
        val addresses = JSONArray()
        shippingAddress?.let { addresses.put(it.toJSONObject().put("is_shipping", true)) }
        if (shippingDiffers && billingAddress != null) {
            addresses.put(billingAddress.toJSONObject().put("is_shipping", false))
        }
        val params = JSONObject().put("email", email).put("password", password).put("phone", phone ?: JSONObject.NULL).put("addresses", addresses)
        val url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/customer/" + Settings.getWebzineid() + "/register/"
        GBThreadPoolExecutor.instance().execute {
            val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(url, params, UTMParamsManager.getInstance().utmParams, TIMEOUT, 1),
                    GBCustomer::class.java, false, CommerceAPIResponse())
            if (response.isSuccess) {
                GBApiUserManager.instance().logIn(JSONObject().put("token", response.jsonResponse.getString("token")).put("customer", response.jsonResponse))
            }
            callback(response)
        }
    }

    /* ---- Fast checkout ---- */

    /**
     * Creates a shop user with no address (who picks the order up), under that name, and logs
     * them in; the response's data is their account.
     */
    fun registerUserNoAddress(email: String?, password: String?, phone: String?, firstName: String?, lastName: String?,
                              callback: (CommerceAPIResponse<*>?) -> Unit) {
        val params = JSONObject().put("email", email).put("password", password).put("phone", phone ?: JSONObject.NULL)
                .put("first_name", firstName ?: JSONObject.NULL).put("last_name", lastName ?: JSONObject.NULL).put("addresses", JSONArray())
        val url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/customer/" + Settings.getWebzineid() + "/register/"
        GBThreadPoolExecutor.instance().execute {
            val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(url, params, UTMParamsManager.getInstance().utmParams, TIMEOUT, 1),
                    GBCustomer::class.java, false, CommerceAPIResponse())
            if (response.isSuccess) {
                GBApiUserManager.instance().logIn(JSONObject().put("token", response.jsonResponse.getString("token")).put("customer", response.jsonResponse))
            }
            callback(response)
        }
    }
}
