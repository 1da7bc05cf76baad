/*
 * Abstract base for material form fields that forwards the three view constructors to
 * GBFieldCommon and makes every subclass implement refreshDisplayedContent.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.forms.fields.GBFieldCommon

abstract class GBMatFieldCommon : GBFieldCommon {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    abstract fun refreshDisplayedContent()
}
