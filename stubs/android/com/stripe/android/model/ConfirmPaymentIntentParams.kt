/*
 * Stand-in for the card payment service's Android SDK (com.stripe:stripe-android is not served):
 * what confirms a payment intent, with a saved card's id or a card's details.
 */
package com.stripe.android.model

/**
 * Confirmation of the payment intent of that client secret.
 */
class ConfirmPaymentIntentParams private constructor(
        val clientSecret: String,
        val paymentMethodId: String?,
        val paymentMethodCreateParams: PaymentMethodCreateParams?) {

    /** Whether the card is kept for later payments. */
    var setupFutureUsage: SetupFutureUsage? = null

    enum class SetupFutureUsage { OnSession, OffSession }

    companion object {
        @JvmStatic
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String) =
                ConfirmPaymentIntentParams(clientSecret, paymentMethodId, null)

        @JvmStatic
        fun createWithPaymentMethodCreateParams(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String) =
                ConfirmPaymentIntentParams(clientSecret, null, paymentMethodCreateParams)
    }
}

/**
 * A payment method to create, here a card.
 */
class PaymentMethodCreateParams private constructor(val card: Card) {

    class Card private constructor(val number: String?, val cvc: String?, val expiryMonth: Int?, val expiryYear: Int?) {
        class Builder {
            private var number: String? = null
            private var cvc: String? = null
            private var expiryMonth: Int? = null
            private var expiryYear: Int? = null

            fun setNumber(number: String?) = apply { this.number = number }
            fun setCvc(cvc: String?) = apply { this.cvc = cvc }
            fun setExpiryMonth(expiryMonth: Int?) = apply { this.expiryMonth = expiryMonth }
            fun setExpiryYear(expiryYear: Int?) = apply { this.expiryYear = expiryYear }
            fun build() = Card(number, cvc, expiryMonth, expiryYear)
        }
    }

    companion object {
        @JvmStatic
        fun create(card: Card) = PaymentMethodCreateParams(card)
    }
}
