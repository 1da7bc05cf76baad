/*
 * Adds the material border padding to the base file field after its own initialisation and leaves
 * all other file-field behaviour to GBFieldFile.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import com.obvizo.mygbcommerce.R
import com.obvizo.v2.core.forms.fields.GBFieldFile

class GBMatFieldFile : GBFieldFile {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        // The padding is added to each existing side, so calling initField twice would widen it
        // twice.
        val padding: Int =
            resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        setPadding(
            paddingLeft + padding,
            paddingTop + padding,
            paddingRight + padding,
            paddingBottom + padding
        )
    }
}
