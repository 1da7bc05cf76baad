package com.obvizo.v2.commerce.module.payment.googlepay.interfaces

import android.app.Activity
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentGPayModuleInterface {
    /**
     * Tells onResult, on the main thread, whether the device can pay with Google Pay over that
     * screen.
     */
    fun isReadyToPay(activity: Activity, onResult: (Boolean) -> Unit)

    /**
     * Pays the order with Google Pay; the listener gets null when the sheet gave no payment.
     */
    fun executePayment(orderId: String?, isOneClick: Boolean, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
