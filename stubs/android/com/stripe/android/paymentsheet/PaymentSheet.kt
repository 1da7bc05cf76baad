/*
 * Stand-in for the card payment service's Android SDK (com.stripe:stripe-android is not served):
 * its payment sheet, which here shows nothing and answers that the payment failed, unless a test's
 * own call sets Stripe.approvesPayments.
 */
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.stripe.android.Stripe

/**
 * Sheet where the customer pays a payment intent; its outcome goes to the callback.
 */
class PaymentSheet(activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {

    class Configuration(val merchantDisplayName: String)

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        val result = if (Stripe.approvesPayments) PaymentSheetResult.Completed
        else PaymentSheetResult.Failed(IllegalStateException("card_declined"))
        Handler(Looper.getMainLooper()).post { callback.onPaymentSheetResult(result) }
    }
}

/**
 * Outcome of a payment sheet.
 */
sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
