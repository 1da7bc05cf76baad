/*
 * Gives checkout views their view model from the hosting activity's ViewModelProviders, keyed by
 * section id. Views in one activity that share a section id therefore share one
 * CommerceCheckoutViewModel instance.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutBaseView : CommerceCheckoutCoreView<CommerceCheckoutViewModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initViewModel(sectionId: String): CommerceCheckoutViewModel {
        // The cast throws ClassCastException unless the view's context is a FragmentActivity.
        return ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
    }
}
