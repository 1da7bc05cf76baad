/*
 * Declares the MercadoPago payment module: a LiveData stream of MercadoPago payment responses, a
 * module initialisation call, and a payment request taking a card token and payment id whose
 * GBPaymentResponse is delivered through a CommerceAPIManagerListener.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.interfaces

import android.content.Context

import androidx.lifecycle.LiveData

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentMercadoPagoModuleInterface {
    fun getGetLiveMercadoPagoResponse(): LiveData<MercadoPagoPaymentResponse>
    fun initModule()
    fun executePayment(context: Context, cardToken: String?, paymentId: String?, callback: CommerceAPIManagerListener<GBPaymentResponse>)

}
