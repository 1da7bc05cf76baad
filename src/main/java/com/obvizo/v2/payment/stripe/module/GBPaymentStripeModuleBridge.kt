/*
 * Connects the checkout flow to Stripe. It builds confirmation parameters from either a saved
 * payment method id or raw card details and confirms the payment intent through the checkout
 * fragment. It then polls the backend for the order's payment status until that status reports
 * success or failure, or until the retries run out. The poll state (the attempt counter, the
 * success flag and the retry handler) lives on the instance and is shared by successive calls; a
 * non-retry call to getPaymentStatus resets it. A separate path shows Stripe's payment sheet, and
 * that path needs initPaymentSheetManager to run first.
 */
package com.obvizo.v2.payment.stripe.module

import android.app.Activity
import android.os.Handler
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.stripe.core.data.StripeElementsManager
import com.obvizo.v2.payment.stripe.core.data.StripePaymentAPIManager
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams

/**
 * Implements the checkout's Stripe module interface; one instance carries the poll state from one
 * getPaymentStatus call to the next.
 */
class GBPaymentStripeModuleBridge : IPaymentStripeModuleInterface {
    /**
     * Counts the status retries already scheduled for the current order. It is reset by
     * executePayment and by every non-retry getPaymentStatus call, and it never passes
     * MAX_ATTEMPTS.
     */
    private var getPaymentStatusAttempts = 0
    /**
     * The no-argument Handler binds to the looper of the thread that creates the bridge, so every
     * retry runs on that thread. Clearing its callbacks cancels any poll that is still pending.
     */
    private val retryHandler = Handler()
    /**
     * Set only by initPaymentSheetManager; while it is null, displayPaymentSheet does nothing.
     */
    private var stripeElementsManager: StripeElementsManager? = null

    /**
     * Whether a successful payment status has already been handled, so that
     * a repeated success response is ignored.
     */
    private var hasHandledSuccess = false

    override fun executePayment(
        paymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod
    ) {
        GBLog.d(TAG, "[STRIPE] executePayment")
        getPaymentStatusAttempts = 0

        var saveCard = false

        var confirmPaymentIntentParams: ConfirmPaymentIntentParams? = null
        // A saved source id takes priority over raw card details. If neither is present, the
        // params stay null and no payment is started.
        if (Utils.isStringValid(paymentMethod.sourceId)) {
            // If a previously saved card is used, only pass the source id to Stripe
            confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(
                paymentMethod.sourceId!!, paymentIntent.clientSecret
            )
            saveCard = paymentMethod.saveCreditCard == true
        } else if (paymentMethod.card != null) {
            val gbCard: GBCard = paymentMethod.card!!
            val builder = PaymentMethodCreateParams.Card.Builder().setNumber(gbCard.number).setCvc(gbCard.cvc).setExpiryMonth(gbCard.exp_month).setExpiryYear(gbCard.exp_year)
            val card = builder.build()
            val pmParams = PaymentMethodCreateParams.create(card)
            confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                pmParams, paymentIntent.clientSecret
            )
            saveCard = paymentMethod.saveCreditCard
        }

        // saveCard can only be true after one of the branches above has built the params, so the
        // non-null assertion holds. OnSession asks Stripe to keep the method for later payments
        // made while the customer is present.
        if (saveCard) {
            confirmPaymentIntentParams!!.setupFutureUsage =
                ConfirmPaymentIntentParams.SetupFutureUsage.OnSession
        }

        if (confirmPaymentIntentParams != null) {
            GBLog.d(TAG, "[STRIPE] executePayment - confirmPaymentIntentParams not null")
            // Stripe needs a fragment to host its authentication screens. One exists only when the
            // foreground activity is CommerceCheckoutActivity; otherwise the payment silently does
            // not start.
            val paymentAuthDialogFragment: Fragment? =
                GBApplication.getForegroundActivity()?.let { activity ->
                    if (activity is CommerceCheckoutActivity) {
                        return@let activity.getCheckoutFragment()
                    }
                    null
                }

            if (paymentAuthDialogFragment != null) {
                val paymentServicesValue: GBPaymentServicesInfo? =
                    CommerceRepository.getInstance().paymentServices.value
                // Without payment service info there is no public key or connected account id, so
                // nothing is confirmed and no error is shown.
                if (paymentServicesValue != null) {
                    GBLog.d(TAG, "[STRIPE] executePayment - init strip obj")
                    val stripe = Stripe(
                        GBApplication.getAppContext(),
                        paymentServicesValue.platformPublicKey,
                        paymentServicesValue.stripeAccountId
                    )
                    // Registers the same key and account globally, for Stripe components created
                    // without explicit keys.
                    PaymentConfiguration.init(
                        GBApplication.getAppContext(), paymentServicesValue.platformPublicKey, paymentServicesValue.stripeAccountId
                    )

                    // Confirm the PaymentIntent to kick off the payment flow
                    GBLog.d(TAG, "[STRIPE] executePayment - stripe.confirmPayment")
                    // The call returns at once. The confirmation outcome arrives later through the
                    // fragment, not through this method.
                    stripe.confirmPayment(paymentAuthDialogFragment, confirmPaymentIntentParams)
                    GBLog.d(TAG, "[STRIPE] executePayment - after stripe.confirmPayment")
                    GBLog.i(TAG, "[STRIPE] Payment intent created, waiting for Stripe API response")
                }
            }
        }
    }

    override fun getPaymentStatus(
        currentActivity: Activity,
        viewModel: CommerceCheckoutViewModel,
        sectionId: String,
        orderId: String,
        dismissDialogOnFailure: Boolean,
        isRetry: Boolean
    ) {
        // A fresh call cancels retries left over from an earlier poll and clears its state, so two
        // poll chains never run side by side.
        if (!isRetry) {
            retryHandler.removeCallbacksAndMessages(null)
            getPaymentStatusAttempts = 0
            hasHandledSuccess = false
        }

        // Retries that were already queued when a success was handled stop here without sending a
        // request.
        if (hasHandledSuccess) {
            // A success has already been handled for this checkout, so further responses are ignored
            return
        }

        // Each response leads to one of three outcomes: SUCCESS ends the checkout, FAILED stops
        // polling, and anything else is retried. Anything else includes a null response, a
        // response without data, or any other status.
        StripePaymentAPIManager.getPaymentStatus(orderId)
            { response: CommerceAPIResponse<GBPaymentResponse>? ->
                if (response != null && response.isSuccess() && (response.getDataResponse() as GBPaymentResponse).status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                    val paymentMethod =
                        viewModel.mPaymentMethodLiveData.value
                    // The add-payment-info stat is tracked only when the customer chose to save
                    // the card.
                    if (paymentMethod?.saveCreditCard!!) {
                        StatsManager.getInstance().commerceStatsManager.trackAddPaymentInfo()
                    }
                    viewModel.setIsPayingLoading(false)
                    val responseData =
                        response.getDataResponse() as GBPaymentResponse
                    val paymentService =
                        GBPaymentServicesInfo.PaymentType.STRIPE.serviceName
                    CommercePaymentSuccessActivity.startActivity(
                        currentActivity, sectionId, responseData, paymentService
                    )
                    // The checkout activity is finished after the success screen is launched, so
                    // it is not left behind that screen.
                    currentActivity.finish()
                    hasHandledSuccess = true
                } else if (response != null && response.getDataResponse() != null && (response.getDataResponse() as GBPaymentResponse).status == GBPaymentResponse.PaymentStatus.FAILED) {
                    // A backend-provided language key wins, and the generic payment-failed text
                    // serves as its fallback. With no key, the generic text is shown only if
                    // dismissDialogOnFailure is set, but the loading state is cleared in every
                    // FAILED case.
                    if (response.hasErrorData() && Utils.isStringValid(
                            response.getErrorResponse().errorLanguageVar
                        )
                    ) {
                        val message = Languages.getLanguageString(
                            response.getErrorResponse().errorLanguageVar,
                            Languages.getShopErrorPaymentFailed()
                        )
                        displayErrorMessage(message)
                    } else if (dismissDialogOnFailure) {
                        val message = Languages.getShopErrorPaymentFailed()
                        displayErrorMessage(message)
                    }
                    viewModel.setIsPayingLoading(false)
                } else {
                    // With MAX_ATTEMPTS 4 and DELAY_PER_ATTEMPT 2000 ms there are at most five
                    // requests: the first one and four retries. Each retry starts 2 s after the
                    // previous response, so about 8 s of delay builds up before polling gives up.
                    if (getPaymentStatusAttempts < MAX_ATTEMPTS) {
                        getPaymentStatusAttempts++
                        retryHandler.postDelayed(
                            Runnable {
                                getPaymentStatus(
                                    currentActivity,
                                    viewModel,
                                    sectionId,
                                    orderId,
                                    dismissDialogOnFailure,
                                    true
                                )
                            },
                            DELAY_PER_ATTEMPT.toLong()
                        )
                    } else {
                        // When retries run out and dismissDialogOnFailure is false, the loading
                        // state and the screen are left untouched.
                        if (dismissDialogOnFailure) {
                            viewModel.setIsPayingLoading(false)
                            val message =
                                Languages.getShopErrorPaymentFailed()
                            displayErrorMessage(message)
                        }
                    }
                }
            }
    }

    /**
     * Returns null only when the outcome is 1; every other outcome yields a localized failure
     * message.
     */
    override fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String? {
        // Outcome 1: the payment succeeded
        if (paymentIntentResult.outcome != 1) {
            // Known decline codes map to the card-declined text, and the authentication codes map
            // to their own texts. Any other code, or a missing error, falls through to the generic
            // failure message below.
            if (paymentIntentResult.intent.lastPaymentError != null && Utils.isStringValid(paymentIntentResult.intent.lastPaymentError?.code)) {
                when (paymentIntentResult.intent.lastPaymentError?.code) {
                    "payment_intent_authentication_failure" ->                         // Use the dedicated message
                        return Languages.getShopErrorPaymentAuthFailed()


                    "card_decline_rate_limit_exceeded" ->                         // Use the dedicated message
                        return Languages.getShopErrorPaymentCardDeclined()
                    "payment_method_provider_decline" ->                         // Use the dedicated message
                        return Languages.getShopErrorPaymentCardDeclined()
                    "card_declined" ->                         // Use the dedicated message
                        return Languages.getShopErrorPaymentCardDeclined()
                    "authentication_required" ->                         // Use the dedicated message
                        return Languages.getShopErrorPaymentAuthRequired()
                    "payment_method_provider_timeout" ->                         // Use the dedicated message
                        return Languages.getShopErrorPaymentCardDeclined()
                }
            }
            // Stripe says the payment has failed, so display a failure message
            return Languages.getShopErrorPaymentFailed()
        } else {
            return null
        }
    }

    /**
     * Passes the request straight to the API manager, and the callback receives its response
     * unchanged.
     */
    override fun generateAutomaticPaymentIntent(
        orderId: String,
        sectionId: String,
        stripeCustomerId: String?,
        apiResponse: (CommerceAPIResponse<GBStripePaymentIntent>) -> Unit
    ) {
        StripePaymentAPIManager.getAutomaticPaymentIntent(
            orderId, sectionId, stripeCustomerId, apiResponse
        )
    }

    /**
     * Each call replaces any earlier manager with one bound to the given activity. This must
     * happen before displayPaymentSheet.
     */
    override fun initPaymentSheetManager(activity: ComponentActivity) {
        stripeElementsManager = StripeElementsManager(activity)
    }

    override fun displayPaymentSheet(
        stripeIntent: GBStripePaymentIntent,
        paymentResult: (GBPaymentResponse.PaymentStatus) -> Unit
    ) {
        val paymentServicesValue: GBPaymentServicesInfo? =
            CommerceRepository.getInstance().paymentServices.value
        // If either the service info or the manager is missing, the sheet is not shown and
        // paymentResult is never invoked.
        if (paymentServicesValue != null && stripeElementsManager != null) {
            stripeElementsManager!!.displayPaymentSheet(
                stripeIntent.clientSecret,
                paymentServicesValue.platformPublicKey,
                paymentServicesValue.stripeAccountId,
                paymentResult = paymentResult
            )
        }
    }

    /**
     * Every error in this class goes to the checkout activity's banner, whatever activity is in
     * front.
     */
    private fun displayErrorMessage(message: String) {
        BannerMessageManager.getInstance().displayMessage(
            CommerceCheckoutActivity.getCheckoutBannerId(),
            BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR)
        )
    }

    companion object {
        private val TAG = GBPaymentStripeModuleBridge::class.java.simpleName
        /**
         * These two values set the poll budget worked through in getPaymentStatus: four retries,
         * 2000 ms apart.
         */
        private const val MAX_ATTEMPTS = 4
        private const val DELAY_PER_ATTEMPT = 2000
    }

}
