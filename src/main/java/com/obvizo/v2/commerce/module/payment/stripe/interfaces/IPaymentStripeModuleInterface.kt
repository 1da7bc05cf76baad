/*
 * Declares the Stripe payment module used by checkout. It creates a payment intent for an order
 * and section, prepares a payment sheet bound to a ComponentActivity, then executes or displays
 * payment for an intent. Payment status is checked against a client secret and reported through
 * the checkout view model, and isRetrieveRetry defaults to false.
 */
package com.obvizo.v2.commerce.module.payment.stripe.interfaces

import android.app.Activity

import androidx.activity.ComponentActivity

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.stripe.android.PaymentIntentResult

interface IPaymentStripeModuleInterface {

    /**
     * The generated intent, or the failure, reaches the caller only through action as a
     * CommerceAPIResponse; stripeCustomerId may be null.
     */
    fun generateAutomaticPaymentIntent(
        orderId: String,
        sectionId: String,
        stripeCustomerId: String?,
        action: (CommerceAPIResponse<GBStripePaymentIntent>) -> Unit
    )

    fun initPaymentSheetManager(activity: ComponentActivity)

    fun executePayment(paymentIntent: GBStripePaymentIntent, paymentMethodId: CommerceCheckoutPaymentMethod)

    fun getPaymentPaymentIntentResultFailureMessage(result: PaymentIntentResult): String?


    fun getPaymentStatus(
        activity: Activity,
        viewPayModel: CommerceCheckoutViewModel,
        orderId: String,
        paymentIntentClientSecret: String,
        isTestMode: Boolean,
        isRetrieveRetry: Boolean = false
    )

    /**
     * onResult receives only the final PaymentStatus, not a full GBPaymentResponse.
     */
    fun displayPaymentSheet(paymentIntent : GBStripePaymentIntent, onResult : (paymentStatus: GBPaymentResponse.PaymentStatus) -> Unit)

}
