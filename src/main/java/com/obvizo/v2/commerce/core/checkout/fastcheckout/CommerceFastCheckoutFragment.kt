/*
 * Fast-checkout variant of the checkout screen. It installs an activity-scoped
 * FastCheckoutViewModel and a CommerceFastCheckoutOrderAdapter through the generate hooks.
 * Shipping-method logic is filtered by the shipping type held in the view model's
 * mShippingTypeSelected. A change of that type redraws the adapter, and the default-method and
 * availability checks both look only at methods of that type.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutBaseFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceFastCheckoutFragment : CommerceCheckoutFragment() {

    companion object {
        fun newInstance(sectionId: String): CommerceFastCheckoutFragment {
            val fragment = CommerceFastCheckoutFragment()
            val bundle = Bundle()
            // Puts the section id in the arguments bundle under the base fragment's
            // EXTRA_SECTIONID key, the key the checkout base fragments use for it.
            bundle.putString(CommerceCheckoutBaseFragment.EXTRA_SECTIONID, sectionId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        (mViewModel as FastCheckoutViewModel).mShippingTypeSelected.observe(this, Observer {
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        // Gives the id of the first method of the selected type. The result is an empty string
        // when mViewModel is null, is another type, or no method of that type exists.
        mViewModel?.let {
            if (it is FastCheckoutViewModel) {
                val shippingType = it.mShippingTypeSelected.value
                if (order.getShippingMethodsWithShippingType(shippingType) != null
                        && !order.getShippingMethodsWithShippingType(shippingType).isEmpty()) {
                    return order.getShippingMethodsWithShippingType(shippingType)[0].id
                }
            }
        }
        return ""
    }

    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        // The shipping type is checked only once the order has at least one method of any type.
        if (!order.hasShippingMethods()) return false

        // Unlike getDefaultShippingMethodFromOrder, this cast throws if mViewModel is null or not
        // a FastCheckoutViewModel.
        val viewModel = mViewModel as FastCheckoutViewModel
        return order.hasShippingMethodsWithShippingType(viewModel.mShippingTypeSelected.value)
    }

    override fun generateAdapter() {
        mAdapter = CommerceFastCheckoutOrderAdapter(context!!, mSectionId, childFragmentManager)
    }

    override fun generateViewModel() {
        // Scoped to the activity and keyed by section id, so fragments of one activity that share
        // a section id get the same view model instance.
        mViewModel = ViewModelProviders.of(activity!!).get(mSectionId, FastCheckoutViewModel::class.java)
    }
}
