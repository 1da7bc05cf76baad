package com.obvizo.v2.commerce.module.payment.paypal.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentPaypalModuleInterface {
    /**
     * Starts the PayPal payment of the order: a PENDING answer carries the page where the user
     * approves it.
     */
    fun executePayment(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)

    /**
     * Completes the payment the user approved, with the ids PayPal sent back.
     */
    fun postExecutePayment(orderId: String, payerId: String?, paymentId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
