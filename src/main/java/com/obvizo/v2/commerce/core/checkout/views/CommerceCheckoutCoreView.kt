/*
 * Base RelativeLayout for checkout sections. initUI stores the section id, gets a view model from
 * the subclass through initViewModel, and pads all four sides with the checkout side margin.
 * Subclasses then read the model through mViewModel or viewModel.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutCoreView<ViewModelType : CommerceCheckoutViewModel> : RelativeLayout {

    var mViewModel: ViewModelType? = null

    protected var mSectionID: String? = null

    val viewModel: ViewModelType?
        get() = mViewModel

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract fun initViewModel(sectionId: String): ViewModelType

    open fun initUI(sectionId: String?) {
        mSectionID = sectionId
        // With a null section id no view model is requested, so mViewModel keeps its earlier
        // value, which is null on a first call.
        if (sectionId != null) {
            mViewModel = initViewModel(sectionId)
        }

        val padding = this.resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        this.setPadding(padding, padding, padding, padding)
    }
}
