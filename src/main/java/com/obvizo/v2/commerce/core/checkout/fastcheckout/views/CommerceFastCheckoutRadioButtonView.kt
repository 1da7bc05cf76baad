package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.isVisible
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler

/**
 * Option of the fast checkout's shipping types: a radio button row with the type's icon and, under
 * it, the extra views of that type (the pickup place). The radio is hidden when the params say the
 * option has none, e.g. when pickup is the only type.
 */
class CommerceFastCheckoutRadioButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    CommerceCheckoutRadioButtonView(context, attrs, defStyle) {

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        super.initUI(groupHandler, uiParams)
        radioButtonImageView.isVisible = uiParams.hasRadioButton
    }
}
