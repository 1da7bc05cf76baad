/*
 * Sends the offline-payment request for one order to the commerce API and hands the parsed result
 * to a listener. payOrderOfflinePayment builds the URL, queues a runnable on GBThreadPoolExecutor,
 * and returns at once. The runnable posts the request with the UTM params, converts the answer
 * into a CommerceAPIResponse, and calls the listener from inside run(). For this reason, callers
 * should not assume that the callback runs on the thread that started the payment.
 */
package com.obvizo.v2.payment.offlinepayment.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

/**
 * OfflinePaymentAPIManager class.
 */
object OfflinePaymentAPIManager {

    // MARK: - COMPANION

    private val TAG: String = OfflinePaymentAPIManager::class.java.simpleName

    /* Constant urls */

    private const val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"
    /**
     * The first %s takes the webzine id and the second takes the order id. For example, "abc" and
     * "42" give ".../payment/abc/order/42/offline/pay/".
     */
    private const val COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/offline/pay/"  // V1.3

    // MARK: - PROPERTIES

    /* Charge mean of payment */

    /**
     * Function which allows to pay order (mean of payment = Offline Payment)
     *
     * @param orderId
     *          Order Id, current order which the user wants to make a payment
     */
    fun payOrderOfflinePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        val url = getOfflinePaymentURL(orderId)
        // The body stays empty, because the order is identified only through the URL.
        val baseParameters = JSONObject()

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val offlineAnswer = AuthJWTRequests.post(this.mUrl, baseParameters, UTMParamsManager.getInstance().getUTMParams(), 30_000, 2)
                val response = CommerceAPIResponse.handleAPIResponse(offlineAnswer, GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                // Called once per request, with whatever handleAPIResponse produced, including
                // failures.
                listener.onRequestResponse(response)
            }
        })
    }

    // MARK: - URLS

    private fun getOfflinePaymentURL(orderId: String?): String {
        // A null orderId is formatted as the text "null" in the path.
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }
}
