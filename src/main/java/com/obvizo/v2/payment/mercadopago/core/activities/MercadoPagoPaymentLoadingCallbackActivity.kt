/*
 * Finishes a Mercado Pago checkout once the payment page calls back into the app. The callback URL
 * arrives as an intent extra and is split into its query parameters, and a loading fragment is
 * shown over a transparent content area. Only an approved or pending collection is confirmed
 * through MercadoPagoAPIManager. The server reply becomes a MercadoPagoPaymentResponse, which is
 * published to MercadoPagoRepositoryData, and then the activity closes. onStart and onStop keep an
 * app-wide visibility counter and stats tracking in step with each other.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.obvizo.mygbcommerce.GBPaymentMercadoPagoModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class MercadoPagoPaymentLoadingCallbackActivity: GBNavbarActivity() {

    companion object {
        private val TAG = MercadoPagoPaymentLoadingCallbackActivity::class.java.simpleName

        /**
         * Any collection status other than these two closes the activity without contacting the
         * server.
         */
        private const val COLLECTION_STATUS_APPROVED = "approved"
        private const val COLLECTION_STATUS_PENDING = "pending"

        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"

        /**
         * A context that is not an Activity can only start an activity with FLAG_ACTIVITY_NEW_TASK
         * set.
         */
        fun startActivity(context: Context, callbackUrl: String) {
            val intent = Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java)
            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext).inflate(R.layout.mercadopago_payment_loading_callback_activity, mContent, true)

        mContent.setBackgroundColor(Color.TRANSPARENT)

        val bundle = intent.extras

        // The extra and every query parameter read below must be present, because each read is
        // asserted with !! and throws if the value is absent.
        val callbackUrl = Uri.parse(bundle!!.getString(EXTRA_CALLBACK_URL))
        val sectionId = callbackUrl.getQueryParameter("sectionId")!!
        val orderId = callbackUrl.getQueryParameter("external_reference")!!
        val collectionId = callbackUrl.getQueryParameter("collection_id")!!
        val collectionStatus = callbackUrl.getQueryParameter("collection_status")!!
        val paymentType = callbackUrl.getQueryParameter("payment_type")!!
        val preferenceId = callbackUrl.getQueryParameter("preference_id")!!

        // The flag is posted before the fragment is created and is passed to it.
        val liveHideFragment = MutableLiveData<Boolean>()
        liveHideFragment.postValue(true)
        var fragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color, liveHideFragment)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()

        // For example, collection_status=rejected skips the request and calls finish() straight
        // away.
        if ((collectionStatus == COLLECTION_STATUS_APPROVED) || (collectionStatus == COLLECTION_STATUS_PENDING)) {
            executeMercadoPagoPayment(orderId, collectionId, collectionStatus, paymentType, preferenceId)
        }
        else {
            finish()
        }
    }

    fun executeMercadoPagoPayment(orderId: String, collectionId: String, collectionSatus: String, paymentType: String, preferenceId: String){
        MercadoPagoAPIManager.postMercadoPagoExecutePayment(orderId, collectionId, collectionSatus, paymentType, preferenceId, object: CommerceAPIManagerListener<GBPaymentResponse?>{
            // The executor in MercadoPagoAPIManager runs this on a pool thread, so it also calls
            // finish() from that thread.
            override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse?>) {
                var paymentResponse = MercadoPagoPaymentResponse()
                var data = response.getDataResponse()

                // A payment counts as successful only if the request succeeds and its status is
                // SUCCESS or OFFLINEPAYMENT. A successful response is assumed to carry data.
                if (response.isSuccess() && ((data!!.status == GBPaymentResponse.PaymentStatus.SUCCESS) || (data!!.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT))) {
                    paymentResponse.setPaymentResponse(response)
                } else if (response.hasErrorData() && Utils.isStringValid(response.getErrorResponse().errorLanguageVar)) {
                    paymentResponse.setErrorMessage(Languages.getLanguageString(response.getErrorResponse().errorLanguageVar, Languages.getShopErrorPaymentFailed()))
                } else {
                    paymentResponse.setErrorMessage(Languages.getShopErrorPaymentFailed())
                }

                // The result is published before finish(), so an observer of the repository gets
                // it even after this screen has closed.
                MercadoPagoRepositoryData.setLiveMercadoPagoResponse(paymentResponse)

                finish()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Each onStart increments the counter and each onStop decrements it. Stats tracking stops
        // only when the count falls back to 0.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Not calling super means a back press does nothing while the confirmation request is running.
     */
    override fun onBackPressed() {
        // Disable back button during loading
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }
}
