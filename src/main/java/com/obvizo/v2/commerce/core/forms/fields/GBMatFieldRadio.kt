/*
 * Extends the base radio field so that, after the base initialisation for a section and field id,
 * its padding grows on all four sides by a border dimension.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import com.obvizo.mygbcommerce.R
import com.obvizo.v2.core.forms.fields.GBFieldRadio

class GBMatFieldRadio : GBFieldRadio {

    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        // Add the border padding on every side
        val padding: Int = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        // The border is added to the current padding, so it stacks on whatever padding
        // super.initField left in place; calling super first is what keeps that order.
        setPadding(
            paddingLeft + padding,
            paddingTop + padding,
            paddingRight + padding,
            paddingBottom + padding
        )
    }

}
