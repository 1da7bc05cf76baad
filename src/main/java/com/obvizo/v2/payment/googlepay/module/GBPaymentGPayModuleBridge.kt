/*
 * Runs a Google Pay checkout in two steps: executePayment takes the activity and order held by
 * GBGooglePayManager, asks the Wallet client for a card token with a request built on baseRequest,
 * then hands the token to GooglePayPaymentAPIManager. isReadyToPay checks the same card method
 * beforehand. Both build their request from the payment services and commerce settings that
 * CommerceRepository holds, read at call time. The payment flow is recorded in the bag repository
 * only once the API answers, just before the caller's listener.
 */
package com.obvizo.v2.payment.googlepay.module

import android.app.Activity
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.googlepay.core.data.GooglePayPaymentAPIManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * The Google Pay payment module: the order being checked out (see [GBGooglePayManager]) is paid on
 * Google Pay's sheet, over the checkout's screen, and the sheet's card token goes to the shop's
 * API, which charges it through the shop's card payment service.
 */
class GBPaymentGPayModuleBridge : IPaymentGPayModuleInterface {

    /**
     * The check carries only the card method and no transaction. The callback gets true only when
     * the task succeeded and its result is true, so a failed check counts as not ready.
     */
    override fun isReadyToPay(activity: Activity, onResult: (Boolean) -> Unit) {
        paymentsClient(activity).isReadyToPay(IsReadyToPayRequest.fromJson(baseRequest().toString()))
                .addOnCompleteListener { task -> onResult(task.isSuccessful && task.result == true) }
    }

    override fun executePayment(orderId: String?, isOneClick: Boolean, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val activity = GBGooglePayManager.getInstance().activity
        val order = GBGooglePayManager.getInstance().checkoutOrderLiveData?.value
        // Without the checkout's activity or order no sheet can open, so the listener is answered
        // with null at once, on the caller's thread.
        if (activity == null || order == null) {
            listener.onRequestResponse(null)
            return
        }
        val infos = CommerceRepository.getInstance().commerceInfos.value
        // The total is written with Locale.US and two decimals, so 12.5 becomes "12.50" with a dot
        // whatever the device's locale.
        val request = baseRequest()
                .put("transactionInfo", JSONObject().put("totalPriceStatus", "FINAL")
                        .put("totalPrice", String.format(Locale.US, "%.2f", order.total)).put("currencyCode", infos?.currency))
                .put("merchantInfo", JSONObject().put("merchantName", GBApplication.getAppName()))
        // The sheet's result comes back through this task; the API's answer comes later, on the
        // executor's thread.
        paymentsClient(activity).loadPaymentData(PaymentDataRequest.fromJson(request.toString())).addOnCompleteListener { task ->
            // A sheet closed without a payment gives no token: the listener gets null
            val token = if (task.isSuccessful) JSONObject(task.result.toJson()).optJSONObject("paymentMethodData")
                    ?.optJSONObject("tokenizationData")?.optString("token") else null
            // optString gives an empty string for a missing token, so this covers that case as
            // well as a failed task.
            if (token.isNullOrEmpty()) {
                listener.onRequestResponse(null)
            } else {
                GooglePayPaymentAPIManager.payOrderGooglePay(orderId, token, object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {
                        // This is recorded on each API answer, a null one included, and never when
                        // the sheet gave no token.
                        CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.GOOGLE_PAY,
                                if (isOneClick) StatsManager.CheckoutPath.ONE_CLICK else StatsManager.CheckoutPath.REGULAR)
                        listener.onRequestResponse(response)
                    }
                })
            }
        }
    }

    /**
     * The back office's previews pay in Google Pay's test environment.
     */
    private fun paymentsClient(activity: Activity): PaymentsClient =
            Wallet.getPaymentsClient(activity, Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build())

    /**
     * Cards, tokenized for the shop's card payment service.
     */
    private fun baseRequest(): JSONObject {
        // Read each time a request is built, so isReadyToPay and the payment offer the same card
        // networks and auth methods.
        val services = CommerceRepository.getInstance().paymentServices.value
        // The token is made for the shop's Stripe account, named by its publishable key, which the
        // shop's API then charges.
        val tokenization = JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", JSONObject()
                .put("gateway", GBPaymentServicesInfo.PaymentType.STRIPE.serviceName).put("stripe:publishableKey", services?.platformPublicKey))
        val card = JSONObject().put("type", "CARD").put("tokenizationSpecification", tokenization).put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                .put("allowedCardNetworks", JSONArray(listOf("AMEX", "MASTERCARD", "VISA"))))
        return JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0).put("allowedPaymentMethods", JSONArray().put(card))
    }
}
