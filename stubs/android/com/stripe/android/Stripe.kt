/*
 * Stand-in for the card payment service's Android SDK (com.stripe:stripe-android is not served):
 * only the members the checkout calls. A card payment confirmed through it is declined, unless a
 * test's own call sets approvesPayments: the card service's stand-in on the stub server (at the
 * app's commerce_api_url) then charges the intent; no card data leaves the device.
 */
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import java.net.HttpURLConnection
import java.net.URL

/**
 * Confirms payment intents; the outcome comes back to the fragment's onActivityResult, to be read
 * with [onPaymentResult].
 */
class Stripe(context: Context, publishableKey: String, stripeAccountId: String?) {

    private val serviceUrl = context.getString(context.resources.getIdentifier("commerce_api_url", "string", context.packageName))

    /**
     * Confirms the intent from the fragment, the card service charging it when approved: the
     * fragment then receives the result on the main thread, as from the SDK's screen.
     */
    fun confirmPayment(fragment: Fragment, params: ConfirmPaymentIntentParams) {
        lastConfirmed = params
        val approved = approvesPayments
        Thread {
            if (approved) {
                val service = URL(serviceUrl + "/v1/payment_intents/" + params.clientSecret.substringBefore("_secret") + "/confirm").openConnection() as HttpURLConnection
                service.requestMethod = "POST"
                service.doOutput = true
                service.outputStream.use { it.write("{\"client_secret\": \"${params.clientSecret}\"}".toByteArray()) }
                service.responseCode
                service.disconnect()
            }
            @Suppress("DEPRECATION")
            Handler(Looper.getMainLooper()).post { fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, Intent()) }
        }.start()
    }

    /**
     * @return true when the request code is that of a confirmation, whose result goes to the
     * callback: succeeded only when [approvesPayments], else failed as a declined card
     */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE) {
            return false
        }
        val approved = approvesPayments
        callback.onSuccess(PaymentIntentResult(
                if (approved) PaymentIntentResult.Outcome.SUCCEEDED else PaymentIntentResult.Outcome.FAILED,
                PaymentIntent(lastConfirmed?.clientSecret, if (approved) null else PaymentIntent.Error("card_declined"))))
        return true
    }

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000

        /** Set by a test to have the confirmations succeed. */
        @JvmStatic
        var approvesPayments = false

        private var lastConfirmed: ConfirmPaymentIntentParams? = null
    }
}

/**
 * Receives the outcome of a request of the SDK.
 */
interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}

/**
 * A payment intent as its confirmation left it.
 */
class PaymentIntent(val clientSecret: String?, val lastPaymentError: Error?) {
    class Error(val code: String?)
}

/**
 * Outcome of the confirmation of a payment intent.
 */
class PaymentIntentResult(val outcome: Int, val intent: PaymentIntent) {
    object Outcome {
        const val UNKNOWN = 0
        const val SUCCEEDED = 1
        const val FAILED = 2
        const val CANCELED = 3
    }
}

/**
 * The publishable key and connected account that the SDK's screens use.
 */
class PaymentConfiguration private constructor(val publishableKey: String, val stripeAccountId: String?) {
    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String, stripeAccountId: String? = null) {
            instance = PaymentConfiguration(publishableKey, stripeAccountId)
        }
    }
}
