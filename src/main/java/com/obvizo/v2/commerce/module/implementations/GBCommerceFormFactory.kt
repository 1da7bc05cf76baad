/*
 * Implements the commerce form factory interface by forwarding each call unchanged to FormFactory.
 * The interface's nullable parameters are narrowed with !!, so a null view, or a null field
 * returned by FormFactory.createField, throws NullPointerException here instead of reaching
 * FormFactory.
 */
package com.obvizo.v2.commerce.module.implementations

import android.content.Context
import android.view.View

import com.obvizo.v2.commerce.core.forms.utils.FormFactory
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFieldFile
import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory

class GBCommerceFormFactory : ICommerceFormFactory {

    override fun createCommerceFormField(
        context: Context?,
        name: String?,
        label: String?,
        listener: GBFieldFile.FormFileFieldListener?,
        required: Boolean,
        index: Int
    ): GBFieldCommon {
        return FormFactory.createField(
            context,
            name,
            label,
            listener,
            required,
            index
        )!!
    }

    override fun setDefaultFieldValue(view: View?) {
        FormFactory.setDefaultFieldValue(view!!)
    }

    override fun refreshDisplayedContent(view: View?) {
        FormFactory.refreshDisplayedContent(view!!)
    }
}
