/*
 * Holds the payment choice made at checkout: a payment type plus, for Stripe, a new card or a
 * saved customer source. From these it works out whether the choice is complete, which source id
 * to send and whether one-click applies.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.users.data.GBCustomerSource

class CommerceCheckoutPaymentMethod {
    var card: GBCard? = null
    var customerSource: GBCustomerSource? = null
    var selectedPaymentMethod: PaymentType = PaymentType.UNKNOWN
    var saveCreditCard = false

    fun isPaymentMethodValid(): Boolean {
        return when(selectedPaymentMethod) {
            // Stripe needs either a card or a saved source that reports itself valid; UNKNOWN
            // never passes; every other type needs no extra data.
            PaymentType.STRIPE -> card != null || (customerSource != null && customerSource?.isSourceValid!!)
            PaymentType.UNKNOWN -> false
            else -> true
        }
    }

    val sourceId: String? get() {
        return when(selectedPaymentMethod) {
            // When both are set, the saved source's id takes precedence over the card's.
            PaymentType.STRIPE -> if (customerSource != null) customerSource!!.id else card?.id
            else -> null
        }
    }

    /**
     * True only for STRIPE or ONECLICK when the derived sourceId passes Utils.isStringValid.
     */
    fun isOneClickEnabled() :Boolean = (selectedPaymentMethod == PaymentType.STRIPE || selectedPaymentMethod == PaymentType.ONECLICK) && Utils.isStringValid(sourceId)
}
