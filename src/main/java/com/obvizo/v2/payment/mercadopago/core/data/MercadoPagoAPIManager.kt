/*
 * Sends the two Mercado Pago payment calls of the commerce API. One creates a payment for an order
 * and gives a return URL. The other executes it with the values reported by the payment callback.
 * Each call builds its URL from the API base URL, the webzine id and the order id, and builds a
 * JSON body. It then posts the body with JWT authentication on a GBThreadPoolExecutor thread. The
 * reply is parsed into a CommerceAPIResponse of GBPaymentResponse and handed to the listener on
 * that same worker thread, not on the main thread.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object MercadoPagoAPIManager {

    private val TAG: String = MercadoPagoAPIManager::class.java.simpleName

    private const val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"
    /**
     * The first %s is the webzine id and the second is the order id. For example, webzine 42 and
     * order 100 give /commerceapi/v1.3/front/payment/42/order/100/mercado/createPayment/ after the
     * base URL.
     */
    private const val COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/createPayment/"
    private const val COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/executePayment/"

    fun payOrderMercadoPago(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        var params = JSONObject()
        val url = getMercadoPagoCreatePaymentURL(orderId)

        try {
            // orderId and sectionId are appended without URL encoding. A null value becomes the
            // text "null", because Kotlin string concatenation turns null into that text.
            params.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, params, UTMParamsManager.getInstance().getUTMParams(), -1), GBPaymentResponse::class.java, false, CommerceAPIResponse())
                // The listener must handle its result off the main thread.
                listener.onRequestResponse(response)
            }
        })
    }

    private fun getMercadoPagoCreatePaymentURL(orderId: String?): String {
        val url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT, Settings.getWebzineid(), orderId)
        return url
    }

    fun postMercadoPagoExecutePayment(orderId: String, collectionId: String, collectionSatus: String, paymentType: String, preferenceId: String, listener: CommerceAPIManagerListener<GBPaymentResponse?>) {
        val url = getMercadoPagoExecutePaymentURL(orderId)
        var params = JSONObject()

        try {
            // The body repeats the callback's query values under their own keys, with the order id
            // sent as external_reference.
            params.put("collection_id", collectionId)
            params.put("collection_status", collectionSatus)
            params.put("external_reference", orderId)
            params.put("payment_type", paymentType)
            params.put("preference_id", preferenceId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, params, UTMParamsManager.getInstance().getUTMParams(), 30000, 2), GBPaymentResponse::class.java, false, CommerceAPIResponse())
                // The response is delivered whether or not the request succeeded, and callers
                // check isSuccess on it.
                listener.onRequestResponse(response)
            }
        })
    }

    private fun getMercadoPagoExecutePaymentURL(orderId: String): String {
        // This uses the same format as the create call, with executePayment as the last path
        // segment.
        val url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
        return url
    }
}
