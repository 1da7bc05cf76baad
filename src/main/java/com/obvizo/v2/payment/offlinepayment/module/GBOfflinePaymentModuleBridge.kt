/*
 * Adapts the offline payment module interface to OfflinePaymentAPIManager. executePayment forwards
 * the order id to the manager. When the response arrives, it records the start of an offline
 * payment flow in the bag repository stats, and only then passes the unchanged response to the
 * caller's listener.
 */
package com.obvizo.v2.payment.offlinepayment.module

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager

class GBOfflinePaymentModuleBridge : IOfflinePaymentModuleInterface {

    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        OfflinePaymentAPIManager.payOrderOfflinePayment(orderId, object : CommerceAPIManagerListener<GBPaymentResponse> {

            override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {

                // Recorded for every response, including a null or failed one, and always before
                // the caller's listener runs.
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                    StatsManager.PaymentMethod.OFFLINE, StatsManager.CheckoutPath.REGULAR)

                listener.onRequestResponse(response)
            }
        })
    }
}
