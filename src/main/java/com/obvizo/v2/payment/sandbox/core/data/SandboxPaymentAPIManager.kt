/*
 * Sends a sandbox payment request for one order to the commerce API and passes the parsed result
 * back through a listener. The URL is built from the commerce base URL, the webzine id from
 * Settings and the order id. The POST runs on a GBThreadPoolExecutor worker thread, so the
 * listener is also called on that thread.
 */
package com.obvizo.v2.payment.sandbox.core.data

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

object SandboxPaymentAPIManager {

    private val TAG: String = SandboxPaymentAPIManager::class.java.simpleName

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"

    /**
     * The first %s is the webzine id and the second is the order id, so webzine "12" and order
     * "42" give ".../payment/12/order/42/sandbox/pay/", and a null order id is written as "null".
     */
    private val COMMERCE_PAY_SANDBOX_ORDER = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sandbox/pay/"

    private fun getPaymentSandboxURL(orderId: String?): String {
        val commerceAPIUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val endPointURL = String.format(COMMERCE_PAY_SANDBOX_ORDER, Settings.getWebzineid(), orderId)
        return commerceAPIUrl + endPointURL
    }

    fun payOrderSandbox(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        // The body is an empty JSON object, because the order is identified only by the URL path.
        val paramsJSON = JSONObject()
        val postOrderURL = getPaymentSandboxURL(orderId)

        GBThreadPoolExecutor.instance().execute(
            object : DownloadRunnable(1, postOrderURL) {
                override fun run() {
                    // This blocks the pool thread rather than the caller, because payOrderSandbox
                    // returns as soon as the task is queued.
                    val httpRequestResult = AuthJWTRequests.post(
                        mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2
                    )
                    val apiResponse = CommerceAPIResponse.handleAPIResponse(
                        httpRequestResult, GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>()
                    )
                    // This runs on the worker thread, so a listener that touches views must switch
                    // threads first.
                    listener.onRequestResponse(apiResponse)
                }
            }
        )

    }

}
