/*
 * Binds the shared checkout core view to a FastCheckoutViewModel scoped to the hosting activity
 * and keyed by section id.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView

open class CommerceFastCheckoutBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CommerceCheckoutCoreView<FastCheckoutViewModel>(context, attrs, defStyleAttr) {

    /**
     * Views built with the same sectionId in one activity get the same instance, and a context
     * that isn't a FragmentActivity throws ClassCastException.
     */
    override fun initViewModel(sectionId: String) = ViewModelProviders.of(context as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
}
