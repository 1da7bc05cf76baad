/*
 * Calls the commerce API's Stripe payment endpoints for one order. Each URL joins the commerce
 * base URL with a path filled with the Settings webzine id and then the order id. getPaymentStatus
 * sends a GET and reports a GBPaymentResponse to a listener. getAutomaticPaymentIntent POSTs a
 * return URL, a label and an optional user id, then passes a GBStripePaymentIntent response to a
 * lambda. Both requests run on GBThreadPoolExecutor, and their results are delivered on the worker
 * thread.
 */
package com.obvizo.v2.payment.stripe.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object StripePaymentAPIManager {

    private val TAG: String = StripePaymentAPIManager::class.java.simpleName

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"

    /**
     * Every path takes the webzine id first and the order id second.
     */
    private val COMMERCE_PAY_CREDITCARD_ORDER = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/pay/"
    private val COMMERCE_GET_PAYMENT_STATUS = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/getPaymentStatus/"
    private val COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sca/cb/pay/"
    private val COMMERCE_AUTOMATIC_PAYMENT_INTENT =
        "/commerceapi/v1.3/front/payment/%s/order/%s/automatic/pay/"

    /**
     * Webzine "12" and order "42" give the base URL plus
     * "/commerceapi/v1.3/front/payment/12/order/42/cb/getPaymentStatus/", and a null order id
     * becomes "null".
     */
    private fun getPaymentStatusURL(orderId: String?): String {
        val commerceAPIUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val endPointURL = String.format(COMMERCE_GET_PAYMENT_STATUS, Settings.getWebzineid(), orderId)
        return commerceAPIUrl + endPointURL
    }

    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        val getPaymentStatusURL = getPaymentStatusURL(orderId)

        GBThreadPoolExecutor.instance().execute(
            object : DownloadRunnable(1, getPaymentStatusURL) {

                override fun run() {

                    // The status request sends no parameters, so the order in the path is the only
                    // input.
                    val httpRequestResult = AuthJWTRequests.get(
                        mUrl, null, UTMParamsManager.getInstance().utmParams, 30000, 2
                    )

                    val paymentIntentInfoResult = CommerceAPIResponse.handleAPIResponse(
                        httpRequestResult, GBPaymentResponse::class.java,
                        false, CommerceAPIResponse<GBPaymentResponse>()
                    )

                    // The listener runs on the pool thread, not on the thread that called
                    // getPaymentStatus.
                    listener.onRequestResponse(paymentIntentInfoResult)

                }

            }
        )

    }

    private fun getAutomaticPaymentUrl(orderId: String?): String {
        val commerceAPIUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        // The path is written out in full rather than built from COMMERCE_API_PAYMENT_ENDPOINT,
        // but the prefix is the same, so order "42" ends in "/order/42/automatic/pay/".
        val endPointURL = String.format(COMMERCE_AUTOMATIC_PAYMENT_INTENT, Settings.getWebzineid(), orderId)
        return commerceAPIUrl + endPointURL
    }

    fun getAutomaticPaymentIntent(
        orderId: String?,
        sectionId: String?,
        userId: String?,
        apiResponse: (apiResponse: CommerceAPIResponse<GBStripePaymentIntent>) -> Unit
    ) {

        val automaticPaymentUrl = getAutomaticPaymentUrl(orderId)

        // The body is built on the calling thread before the task is queued, and the worker only
        // reads it.
        val paramsJSON = JSONObject()
        // For order "42" and section "7" this gives "<paymentBase>?orderId=42&sectionId=7". A null
        // id is written as "null", and values are inserted without URL encoding.
        paramsJSON.put(
            "return_url",
            CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=$orderId" + "&sectionId=$sectionId"
        )
        // The label is fixed, so every automatic intent request carries the same payment_label.
        paramsJSON.put("payment_label", "stripe_elements")

        // A null or empty user id leaves the key out entirely rather than sending an empty value.
        if (!userId.isNullOrEmpty()) {
            paramsJSON.put("user_id", userId)
        }

        GBThreadPoolExecutor.instance().execute(
            object : DownloadRunnable(1, automaticPaymentUrl) {

                override fun run() {

                    val httpRequestResult = AuthJWTRequests.post(
                        mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2
                    )

                    // The response is parsed as GBStripePaymentIntent.
                    val paymentIntentInfoResult = CommerceAPIResponse.handleAPIResponse(
                        httpRequestResult, GBStripePaymentIntent::class.java, false, CommerceAPIResponse<GBStripePaymentIntent>()
                    )

                    // The lambda runs on the worker thread, so any UI work it starts, such as
                    // showing a payment sheet, must move to the main thread.
                    apiResponse.invoke(paymentIntentInfoResult as CommerceAPIResponse<GBStripePaymentIntent>)

                }

            }
        )

    }

}
