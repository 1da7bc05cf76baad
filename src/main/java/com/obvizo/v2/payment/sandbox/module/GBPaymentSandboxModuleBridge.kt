/*
 * Pays an order with the API's test payment through SandboxPaymentAPIManager. Once the API
 * answers, it records a sandbox payment flow on the regular checkout path, then passes the
 * response to the caller's listener.
 */
package com.obvizo.v2.payment.sandbox.module

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager

/**
 * The sandbox payment module: the back office's previews pay their orders with the API's test
 * payment.
 */
class GBPaymentSandboxModuleBridge : IPaymentSandboxModuleInterface {

    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        SandboxPaymentAPIManager.payOrderSandbox(orderId, object : CommerceAPIManagerListener<GBPaymentResponse> {
            override fun onRequestResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {
                // This is recorded on every answer, a null or failed one included, and always
                // before the caller's listener runs.
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                        StatsManager.PaymentMethod.SANDBOX, StatsManager.CheckoutPath.REGULAR)
                listener.onRequestResponse(response)
            }
        })
    }
}
