/*
 * Break field that keeps all of GBFieldBreak's behaviour and only enlarges its padding once
 * initialization is done.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import com.obvizo.mygbcommerce.R
import com.obvizo.v2.core.forms.fields.GBFieldBreak

class GBMatFieldBreak : GBFieldBreak {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        // Adds the border padding dimension on top of each side's existing padding, so each
        // further initField call grows the padding again.
        resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding).let {
            setPadding(paddingLeft + it, paddingTop + it, paddingRight+ it, paddingBottom + it)
        }
    }
}
