package com.obvizo.v2.commerce.core.checkout.fragments

import androidx.fragment.app.Fragment

/**
 * Base of the checkout's screens, given their section in their arguments.
 */
open class CommerceCheckoutBaseFragment : Fragment() {

    companion object {
        const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
    }
}
