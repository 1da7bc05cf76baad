/*
 * Connects the MercadoPago payment module interface to the MercadoPago API manager and the shared
 * MercadoPagoRepositoryData. executePayment first prepares the repository data, then requests the
 * payment, and handles the result in a callback. The callback records payment-flow stats,
 * publishes the wrapped response to live data, and then either opens the external authorization
 * screen or returns the response to the caller. getGetLiveMercadoPagoResponse exposes that same
 * live data, so its observers receive what each payment callback publishes.
 */
package com.obvizo.v2.payment.mercadopago.module

import android.content.Context
import androidx.lifecycle.LiveData
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class GBPaymentMercadoPagoModuleBridge : IPaymentMercadoPagoModuleInterface {
    
    // MARK: - INIT MODULE

    /**
     * Init Module.
     */
    override fun initModule() {

        MercadoPagoRepositoryData.initData()
    }

    // MARK: - EXECUTE PAYMENT

    override fun executePayment(context: Context, orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        // Runs initData on every payment, before the callback below stores its response in
        // MercadoPagoRepositoryData.
        initModule()

        MercadoPagoAPIManager.payOrderMercadoPago(orderId, sectionId, object : CommerceAPIManagerListener<GBPaymentResponse> {
            override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {

                // Registered for every callback, including a null or failed response.
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.MERCADOPAGO, StatsManager.CheckoutPath.REGULAR)

                val mercadopagoResponse = MercadoPagoPaymentResponse()
                mercadopagoResponse.setPaymentResponse(response)
                // Published before the branch below, so live-data observers also receive pending
                // responses that go to the authorization screen.
                MercadoPagoRepositoryData.setLiveMercadoPagoResponse(mercadopagoResponse)

                var finalRedirectUrl: String? = null
                response?.dataResponse?.finalRedirectUrl?.let {

                    finalRedirectUrl = response.dataResponse.finalRedirectUrl
                }

                // Example: status PENDING with a redirect URL opens the activity. PENDING without
                // a URL, any other status, or a null response goes to the listener instead. The
                // response is non-null here because finalRedirectUrl is only set from it.
                if (finalRedirectUrl != null && response!!.dataResponse.status == GBPaymentResponse.PaymentStatus.PENDING) {
                    // On this path the caller's listener is not invoked, so the result reaches
                    // observers only through the live data published above.
                    MercadoPagoPaymentExternalAuthorizationActivity.startActivity(context, response.dataResponse.finalRedirectUrl!!, sectionId)
                } else {
                    listener.onRequestResponse(response)
                }
            }
        })
    }

    /**
     * Get getLiveMercadoPagoResponse
     */
    override fun getGetLiveMercadoPagoResponse(): LiveData<MercadoPagoPaymentResponse> {
        return MercadoPagoRepositoryData.getGetLiveMercadoPagoResponse()
    }
}
