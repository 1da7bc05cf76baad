/*
 * Shows the confirmation screen after a payment. The companion's startActivity sets the bag
 * repository's paymentFinish flag and passes the section id, the serializable response and the
 * method name. onCreate records a purchase stats event when a pending order exists, reloads the
 * bag, and picks a result fragment by method and status. onDestroy clears the flag unless the
 * activity is only being recreated for a configuration change, and Back returns to the app root.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommercePaymentSuccessFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentSuccessActivity : GBNavbarActivity() {

    private val TAG = CommercePaymentSuccessActivity::class.java.simpleName

    companion object {
        val PAYMENT_RESPONSE_EXTRA = "PAYMENT_RESPONSE_EXTRA"
        val PAYMENT_METHOD_EXTRA = "PAYMENT_METHOD_EXTRA"

        fun startActivity(context: Context,
                          sectionId: String,
                          paymentResponse: GBPaymentResponse,
                          paymentMethod: String) {
            // Set before launching and cleared in onDestroy, so the flag stays true while this
            // screen exists.
            CommerceRepository.getInstance().bagRepository.paymentFinish=true
            val intent = Intent(context, CommercePaymentSuccessActivity::class.java)
            // Passed under the literal key "sectionId" rather than a companion constant; the
            // fragments below use mSectionId.
            intent.putExtra("sectionId", sectionId)
            // Must be serializable, since displayPaymentSuccessFragment reads it back with
            // getSerializable and a non-null cast.
            intent.putExtra(PAYMENT_RESPONSE_EXTRA, paymentResponse)
            intent.putExtra(PAYMENT_METHOD_EXTRA, paymentMethod)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)

        // The purchase event is sent only when both a pending order and a commerce stats manager
        // exist; otherwise tracking is skipped without error.
        val pendingOrder = CommerceRepository.getInstance().bagRepository?.pendingOrder?.value

        if (pendingOrder != null && StatsManager.getInstance().commerceStatsManager != null) {
            val gbCommerceBaseInfos = CommerceRepository.getInstance().commerceInfos.value
            val statsOrder = pendingOrder.statsOrder
            val checkoutPath = pendingOrder.statsCheckoutPath
            val paymentMethod = pendingOrder.statsPaymentMethod
            val listBagItem = CommerceRepository.getInstance().bagRepository.listBagItems

            StatsManager.getInstance().commerceStatsManager!!.trackEcommercePurchaseEvent(gbCommerceBaseInfos, statsOrder, checkoutPath, paymentMethod, listBagItem)
        }

        // Runs after the purchase event has read listBagItems, so the event uses the bag contents
        // from before this reload.
        CommerceRepository.getInstance().loadCommerceBag()

        displayPaymentSuccessFragment()
    }

    /**
     * Accessor to the common navbar
     */
    val navbar: CommonNavbar
        get() = mNavBar

    /**
     * Decide which fragment to display whether the user decide to pay later or pay online
     */
    fun displayPaymentSuccessFragment() {

        // A missing response extra makes this cast throw, so the activity must be started through
        // the companion's startActivity.
        val paymentResponse = intent.extras!!.getSerializable(PAYMENT_RESPONSE_EXTRA) as GBPaymentResponse
        val paymentMethod = intent.extras!!.getString(PAYMENT_METHOD_EXTRA)

        if (paymentMethod == GBPaymentServicesInfo.PaymentType.MERCADOPAGO.serviceName) {
            // MercadoPago SUCCESS shows the standard fragment and OFFLINEPAYMENT shows the
            // MercadoPago offline one. OFFLINE with SUCCESS shows the offline fragment, and any
            // other method with SUCCESS shows the standard one. Every other combination commits no
            // fragment, so the container stays empty.
            when (paymentResponse.status) {
                GBPaymentResponse.PaymentStatus.SUCCESS -> {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
                            CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)).commit()
                }
                GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT -> {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
                            CommerceMercadoPagoOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)).commit()
                }
                else -> {}
            }
        } else if (paymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE.serviceName) {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
                        CommerceOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)).commit()
            }
        } else {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
                        CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)).commit()
            }
        }
    }

    override fun onBackPressed() {
        // The default Back handling runs first, then the app navigates to its root instead of
        // returning to the checkout flow.
        super.onBackPressed()
        GBLinksManager.instance().navigateToRoot(this)
    }

    override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Kept true across rotation so the flag is cleared only when the screen is really
        // destroyed.
        if (!isChangingConfigurations)
            CommerceRepository.getInstance().bagRepository.paymentFinish=false
    }

    /**
     * Force the navbar to be collapsed
     */
    override fun isNavbarCollapsed(): Boolean {
        // Opposite of the loading screen, which keeps the navbar displayed.
        return true
    }
}
