/*
 * Extends the shared dropdown adapter so chosen positions cannot be selected and are drawn faded
 * in the drop-down list, while text colour, typeface and sizing stay with the parent adapter.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

class DeliverySlotDropdownCustomAdapter(
    context: Context,
    textViewResourceId: Int,
    objects: List<String>,
    textColor: Int,
    dropDownColor: Int,
    typeface: Typeface?,
    isSingleLine: Boolean,
    isShrinkWidth: Boolean
) : FormsDrowpdownCustomAdapter(
    context, textViewResourceId, objects,
    textColor, dropDownColor, typeface, isSingleLine, isShrinkWidth
) {


    /**
     * Holds the positions that isEnabled rejects; an empty list leaves every item enabled.
     */
    private val mDisabledIndexList : MutableList<Int> = mutableListOf()

    /**
     * Replaces the whole set instead of adding to it, and returns the adapter so the call can be
     * chained after construction.
     */
    fun setDisabledIndexList(disabledIndexes: List<Int>): DeliverySlotDropdownCustomAdapter {
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

    override fun isEnabled(position: Int): Boolean {
        return !mDisabledIndexList.contains(position)
    }

    override fun getDropDownView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        val view = super.getDropDownView(position, convertView, parent)
        // Disabled rows are drawn at 0.4 alpha. The alpha is set on every call, so a recycled view
        // that was faded is shown fully opaque again when it is reused for an enabled row.
        view.alpha = if (isEnabled(position)) 1.0F else 0.4F
        return view
    }


}
