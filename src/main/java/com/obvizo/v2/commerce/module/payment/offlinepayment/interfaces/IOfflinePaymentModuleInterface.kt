/*
 * Declares the offline payment module, which runs a payment for an order id and reports the
 * GBPaymentResponse through a callback.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IOfflinePaymentModuleInterface {
    fun executePayment(orderId: String?, callback: CommerceAPIManagerListener<GBPaymentResponse>)

}
