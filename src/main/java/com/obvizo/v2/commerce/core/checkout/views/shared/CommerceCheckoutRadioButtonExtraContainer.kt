/*
 * A LinearLayout that passes the radio button's UI parameters and selected state to each direct
 * child that is a CommerceCheckoutRadioButtonBaseExtraView, and leaves other children untouched.
 * initUI stores the params and hands them to those children, and setSelected tells them the new
 * state before updating its own.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children

class CommerceCheckoutRadioButtonExtraContainer : LinearLayout {

    private var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        this.uiParams = uiParams

        // Only children present at call time are visited, so extra views added afterwards don't
        // get these params.
        for (v in children) {
            if (v is CommerceCheckoutRadioButtonBaseExtraView) {
                v.initUI(uiParams)
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        for (v in children) {
            if (v is CommerceCheckoutRadioButtonBaseExtraView) {
                v.setRadioSelected(selected)
            }
        }

        super.setSelected(selected)
    }
}
