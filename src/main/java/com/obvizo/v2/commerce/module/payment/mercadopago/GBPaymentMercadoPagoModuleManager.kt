package com.obvizo.v2.commerce.module.payment.mercadopago

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager

/**
 * Gives access to the Mercado Pago payment module when the program holds it.
 */
object GBPaymentMercadoPagoModuleManager : GBPaymentModuleManager("com.obvizo.v2.payment.mercadopago.module.GBPaymentMercadoPagoModuleBridge")
