/*
 * Shows a loading screen after an external payment step and completes the payment from the
 * callback URL it is given. onCreate reads sectionId and orderId from the URL query and shows a
 * loading dialog fragment. If the repository holds a PENDING payment response and the method is
 * PayPal, it asks the PayPal module to execute the payment using the URL's PayerID and token. The
 * module's callback stores the result in the repository, then either opens the success screen or
 * shows an error banner. Every path ends in finish(), and Back is ignored until then.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings

class CommercePaymentLoadingCallbackActivity : GBNavbarActivity() {

    companion object {
        private val TAG = CommercePaymentLoadingCallbackActivity::class.java.simpleName

        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be launched from a non-activity context; both extras
         * are read back in onCreate.
         */
        fun startActivity(context: Context, callbackUrl: String, paymentMethod: String) {
            val intent = Intent(context, CommercePaymentLoadingCallbackActivity::class.java).apply {
                putExtra(EXTRA_CALLBACK_URL, callbackUrl)
                putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    private var getPaymentStatusAttempts: Int = 0

    private val handler: Handler = Handler()

    /**
     * Assigned in onCreate from the method extra; being lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentMethod: GBPaymentServicesInfo.PaymentType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)
        // Transparent content background
        mContent.setBackgroundColor(Color.TRANSPARENT)

        // The extras bundle, sectionId and orderId are all required; a launch without them throws
        // a NullPointerException instead of finishing.
        val extras = intent.extras!!
        val uriData = Uri.parse(extras.getString(EXTRA_CALLBACK_URL))

        // For a callback ending in ?sectionId=5&orderId=12&PayerID=A&token=B, this gives sectionId
        // "5", orderId "12", and later payerId "A" and paymentId "B".
        val sectionId = uriData.getQueryParameter("sectionId")!!
        val orderId = uriData.getQueryParameter("orderId")!!

        // Handed to the dialog fragment so it can observe loader visibility; the postValue(true)
        // below requests the loader shown.
        val loaderVisible = MutableLiveData<Boolean>()

        paymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(intent.getStringExtra(EXTRA_PAYMENT_METHOD))
        loaderVisible.postValue(true)

        val commercePaymentLoadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId,
                Languages.getCommerceCheckoutPaymentLoading(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color,
                loaderVisible)
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, commercePaymentLoadingFragment)
                .commit()

        // Read synchronously from the repository's LiveData, so a null here means no payment
        // response is currently held and the activity just closes.
        val paymentResponse = CommerceRepository.getInstance().getPaymentResponse().value

        // Only a payment that is still pending gets executed here
        if ((paymentResponse != null) && (paymentResponse.status == GBPaymentResponse.PaymentStatus.PENDING)) {
            // Only PayPal is executed here; any other payment type finishes without showing a
            // message.
            when (paymentMethod) {
                GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                    executePaypalPayment(sectionId,
                            orderId,
                            uriData.getQueryParameter("PayerID"),
                            uriData.getQueryParameter("token"))
                }
                else -> {
                    // KO
                    finish()
                }
            }
        } else {
            // KO
            finish()
        }
    }

    /**
     * Without an activated PayPal module, this shows the generic failure banner and finishes.
     * Otherwise it posts the execution; payerId and paymentId may be null when the URL lacks
     * PayerID or token, and are passed on unchanged.
     */
    fun executePaypalPayment(sectionId: String, orderId: String, payerId: String?, paymentId: String?) {

        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
            GBPaymentPaypalModuleManager.getInstance()
                    .getBridgeImplementation<IPaymentPaypalModuleInterface>()
                    .postExecutePayment(orderId, payerId, paymentId)
                    { responseApi ->

                        CommerceRepository.getInstance().setPaymentResponse(responseApi.dataResponse as GBPaymentResponse?)

                        // Success needs both a successful API call and a SUCCESS status; the cast
                        // assumes dataResponse is non-null whenever isSuccess is true.
                        if ((responseApi.isSuccess) && (responseApi.dataResponse as GBPaymentResponse).status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                            // The success screen gets the response and PayPal's service name;
                            // finish() then removes this loader so Back cannot return to it.
                            CommercePaymentSuccessActivity.startActivity(this, sectionId, responseApi.dataResponse!! as GBPaymentResponse, GBPaymentServicesInfo.PaymentType.PAYPAL.serviceName)
                            finish()
                        } else {
                            // Prefers the server's language key and passes the generic failure
                            // text as the default to getLanguageString.
                            if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse.errorLanguageVar)) {
                                val errorMessage = Languages.getLanguageString(responseApi.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed())
                                displayErrorMessage(errorMessage)
                            } else {
                                displayErrorMessage(Languages.getShopErrorPaymentFailed())

                            }
                            finish()
                        }
                    }
        } else {
            displayErrorMessage(Languages.getShopErrorPaymentFailed())
            finish()
        }
    }

    // region Public

    fun displayErrorMessage(message: String) {
        // The banner is keyed by the checkout activity's banner id, not by an id of this activity.
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(),
                BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR))
    }

    override fun onStart() {
        super.onStart()
        // Increments the app-wide started counter and starts global tracking only when it is not
        // already running.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // Global tracking stops only when the counter reaches 0, meaning no counted activity
        // remains started.
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Leave the navbar displayed
     */
    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    /**
     * Left empty so the user cannot leave while execution is running; the activity closes only
     * through its finish() calls.
     */
    override fun onBackPressed() {
        // Back is disabled
    }

    // endregion
}
