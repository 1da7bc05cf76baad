/*
 * Stand-in for Google Pay's Android API (play-services-wallet is not served, and it needs the
 * device's Google Play services): only the members the Google Pay module calls. The device can pay
 * with Google Pay, but its sheet gives no payment, as when the user closes it, unless a test's own
 * call sets Wallet.approvesPayments.
 */
package com.google.android.gms.wallet

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.UUID

/**
 * Entry to Google Pay's client.
 */
object Wallet {

    /** Set by a test to have the payment sheet give a payment. */
    @JvmStatic
    var approvesPayments = false

    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}

/**
 * Tells whether the device can pay, and shows the payment sheet.
 */
class PaymentsClient internal constructor() {

    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(true)

    /**
     * @return the payment the user chose on the sheet, with its token; cancelled unless
     * [Wallet.approvesPayments]
     */
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> {
        if (!Wallet.approvesPayments) {
            return Tasks.forCanceled()
        }
        val tokenization = JSONObject().put("type", "PAYMENT_GATEWAY").put("token", "tok_" + UUID.randomUUID())
        val method = JSONObject().put("type", "CARD").put("tokenizationData", tokenization)
        return Tasks.forResult(PaymentData(JSONObject().put("apiVersion", 2).put("paymentMethodData", method).toString()))
    }
}

class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}

class PaymentDataRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest(json)
    }
}

/**
 * A payment given by the sheet.
 */
class PaymentData internal constructor(private val json: String) {
    fun toJson() = json
}
