package com.obvizo.v2.commerce.module.payment.sandbox.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentSandboxModuleInterface {
    /**
     * Pays the order with the sandbox's test payment; the outcome comes to the listener.
     */
    fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
