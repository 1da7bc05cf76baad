package com.obvizo.v2.commerce.module.payment.offlinepayment

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager

/**
 * Gives access to the offline payment module (payment on delivery or by transfer) when the program
 * holds it.
 */
object GBOfflinePaymentModuleManager : GBPaymentModuleManager("com.obvizo.v2.payment.offlinepayment.module.GBOfflinePaymentModuleBridge")
