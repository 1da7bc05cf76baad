/*
 * Reuses the payment-success screen of CommercePaymentSuccessFragment and, once its view setup has
 * run, swaps the body text for the offline-payment wording with the customer's email filled in.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.View
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages

class CommerceOfflinePaymentSuccessFragment : CommercePaymentSuccessFragment() {

    companion object {

        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * Uses the same key strings as CommerceMercadoPagoOfflinePaymentSuccessFragment for the
         * section id and the serialized payment response.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceOfflinePaymentSuccessFragment {
            val fragment = CommerceOfflinePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs first so the inherited setup is done before the line below overwrites whatever it
        // put in textTextView.
        super.onViewCreated(view, savedInstanceState)

        // Text
        textTextView.text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email, false)

    }

}
