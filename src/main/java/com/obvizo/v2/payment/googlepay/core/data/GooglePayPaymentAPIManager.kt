package com.obvizo.v2.payment.googlepay.core.data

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
 * Pays orders with the token of a Google Pay payment, through the shop's API.
 */
object GooglePayPaymentAPIManager {

    /**
     * The first %s takes the webzine id and the second the order id.
     */
    private const val COMMERCE_PAY_GPAY_ORDER = "/commerceapi/v1.3/front/payment/%s/order/%s/gpay/pay/"

    /**
     * The listener is called on the executor's thread.
     */
    fun payOrderGooglePay(orderId: String?, token: String, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_PAY_GPAY_ORDER, Settings.getWebzineid(), orderId)
        val paramsJSON = JSONObject().put("token", token)

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val httpRequestResult = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                listener.onRequestResponse(CommerceAPIResponse.handleAPIResponse(
                        httpRequestResult, GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>()))
            }
        })
    }
}
