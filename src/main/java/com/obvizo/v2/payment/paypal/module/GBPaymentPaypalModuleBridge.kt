package com.obvizo.v2.payment.paypal.module

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager

/**
 * The PayPal payment module: the shop's API opens a PayPal transaction for the order, whose page
 * the user approves; the payment is then completed with the payer's id that PayPal sends back.
 */
class GBPaymentPaypalModuleBridge : IPaymentPaypalModuleInterface {

    override fun executePayment(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        PaypalPaymentAPIManager.payOrderPaypal(orderId, sectionId, object : CommerceAPIManagerListener<GBPaymentResponse> {
            override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                        StatsManager.PaymentMethod.PAYPAL, StatsManager.CheckoutPath.REGULAR)
                listener.onRequestResponse(response)
            }
        })
    }

    override fun postExecutePayment(orderId: String, payerId: String?, paymentId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        PaypalPaymentAPIManager.postPaypalExecutePayment(orderId, payerId, paymentId, listener)
    }
}
