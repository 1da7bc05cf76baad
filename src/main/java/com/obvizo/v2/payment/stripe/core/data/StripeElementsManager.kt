/*
 * Presents the Stripe PaymentSheet over an activity and turns its outcome into a
 * GBPaymentResponse.PaymentStatus. The sheet is created when the manager is constructed, with this
 * object as its result callback. Each displayPaymentSheet call stores a callback, sets the Stripe
 * keys and shows the sheet for one PaymentIntent. onPaymentSheetResult then passes CANCELED,
 * FAILED or SUCCESS to that stored callback.
 */
package com.obvizo.v2.payment.stripe.core.data

import androidx.activity.ComponentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback

class StripeElementsManager(private val paymentSheetLauncher: ComponentActivity) : PaymentSheetResultCallback {

    /**
     * This is null until displayPaymentSheet is first called, so a result before then is dropped.
     * Each call replaces it, so only the latest caller is notified.
     */
    private var paymentResult: ((paymentResult: GBPaymentResponse.PaymentStatus) -> Unit)? = null

    /**
     * PaymentSheet registers for an activity result, so this manager must be constructed before
     * the activity is started.
     */
    private val paymentSheet = PaymentSheet(paymentSheetLauncher, this)

    override fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        when (paymentSheetResult) {
            is PaymentSheetResult.Canceled -> {
                //The customer canceled PaymentSheet
                paymentResult?.invoke(GBPaymentResponse.PaymentStatus.CANCELED)
            }
            is PaymentSheetResult.Failed -> {
                //PaymentSheet surfaces an error
                paymentResult?.invoke(GBPaymentResponse.PaymentStatus.FAILED)
            }
            is PaymentSheetResult.Completed -> {
                //Payment was successful
                paymentResult?.invoke(GBPaymentResponse.PaymentStatus.SUCCESS)
            }
        }
    }

    fun displayPaymentSheet(
        paymentIntentClientSecret: String,
        publishableKey: String,
        stripeAccountId: String,
        paymentResult: ((paymentResult: GBPaymentResponse.PaymentStatus) -> Unit)
    ) {

        // This is stored before the sheet is shown, so onPaymentSheetResult can always reach the
        // callback for this payment.
        this.paymentResult = paymentResult

        // This sets the Stripe configuration for the whole process, and it is called on every
        // display. The keys and account from the latest call therefore apply before the sheet
        // appears.
        PaymentConfiguration.init(
            paymentSheetLauncher,
            publishableKey = publishableKey,
            stripeAccountId = stripeAccountId
        )

        // The app name is shown to the customer as the merchant name in the sheet.
        val appName = GBApplication.getAppName()

        paymentSheet.presentWithPaymentIntent(
            paymentIntentClientSecret = paymentIntentClientSecret,
            configuration = PaymentSheet.Configuration(merchantDisplayName = appName)
        )


    }

}
