package com.obvizo.v2.payment.paypal.core.data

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

/**
 * PaypalPaymentAPIManager class.
 */
object PaypalPaymentAPIManager {

    // MARK: - COMPANION

    private val TAG: String = PaypalPaymentAPIManager::class.java.simpleName

    /* Constant urls */

    private const val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"
    /**
     * These paths are relative; the commerce API base URL is prepended. Placeholders are the
     * webzine id, then the order id.
     */
    private const val COMMERCE_GET_PAYPAL_CREATEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/paypal/v2/transaction/"            // V1.3
    /**
     * The third placeholder is the PayPal transaction id (paymentId).
     */
    private const val COMMERCE_GET_PAYPAL_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/paypal/v2/transaction/%s/"      // V1.3

    // MARK: - CREATE PAYMENT

    /* URLS */

    private fun getPaypalCreatePaymentURL(orderId: String?): String {

        val baseURL = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val urlPath = String.format(COMMERCE_GET_PAYPAL_CREATEPAYMENT, Settings.getWebzineid(), orderId)

        return baseURL + urlPath
    }

    /* PROPERTIES */

    /**
     * Function which allows to pay order (mean of payment = Paypal)
     *
     * @param orderId
     *          String, order id which the user wants to make a payment
     * @param sectionId
     *          String, section id
     */
    fun payOrderPaypal(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        // The body carries return_url, built as the payment base URL plus
        // "?orderId=...&sectionId=...". Values are concatenated without encoding, and null ones
        // appear as "null".
        val baseParameters = JSONObject()

        val baseUrl = getPaypalCreatePaymentURL(orderId)

        // Prepare parameters for API V1.3

        try {
            // => orderId in API Endpoint

            // Prepare return url
            val returnURL = CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId
            // Add parameter
            baseParameters.put("return_url", returnURL)

        } catch (e: Exception) {
            // The failure is only logged, and the request is still sent with whatever the body
            // holds.
            GBLog.e(TAG, e.message, e)
        }

        // Perform request

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, baseUrl) {
            override fun run() {
                // Unlike the execute call, this passes -1 and no further argument.
                val paypalCreateAnswer = AuthJWTRequests.post(this.mUrl, baseParameters, UTMParamsManager.getInstance().getUTMParams(), -1)
                val response = CommerceAPIResponse.handleAPIResponse(paypalCreateAnswer, GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                listener.onRequestResponse(response)
            }
        })
    }

    // MARK: - EXECUTE PAYMENT

    /* URLS */

    private fun getPaypalExecutePaymentURL(orderId: String?, paymentId: String?): String {

        val baseURL = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        // The transaction id goes into the path, while the payer id goes in the body.
        val urlPath = String.format(COMMERCE_GET_PAYPAL_EXECUTEPAYMENT, Settings.getWebzineid(), orderId, paymentId)

        return baseURL + urlPath
    }

    /* PROPERTIES */

    /**
     * Function which allows to execute/finish paypal payment
     *
     * @param orderId
     *          Order Id, current order which the user wants to make a payment
     * @param payerId
     *          Payer id sent in the request body
     * @param paymentId
     *          Payment (transaction) id used in the request URL
     */
    fun postPaypalExecutePayment(orderId: String?, payerId: String?, paymentId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        val baseUrl = getPaypalExecutePaymentURL(orderId, paymentId)
        val baseParameters = JSONObject()

        try {
            // Prepare parameter "payer_id" for API V1.3
            baseParameters.put("payer_id", payerId)
        } catch (e: Exception) {
            // If payer_id could not be set, the PATCH is still sent without it.
            GBLog.e(TAG, e.message, e)
        }

        // Perform request

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, baseUrl) {
            override fun run() {
                // PATCH on the existing transaction path finishes the payment, whereas creation
                // uses POST on the collection path.
                val paypalExecutePaymentAnswer = AuthJWTRequests.patch(this.mUrl, baseParameters, UTMParamsManager.getInstance().getUTMParams(), 30_000, 2)
                val response = CommerceAPIResponse.handleAPIResponse(paypalExecutePaymentAnswer, GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                // Called on the executor thread, not on the caller's.
                listener.onRequestResponse(response)
            }
        })
    }
}
