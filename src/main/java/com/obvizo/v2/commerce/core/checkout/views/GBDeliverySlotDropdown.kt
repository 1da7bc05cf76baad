/*
 * A dropdown that can mark some item positions as disabled. setDisabledIndexList stores the
 * positions, and refreshSpinnerElements hands them to a new DeliverySlotDropdownCustomAdapter each
 * time it rebuilds the spinner. To apply the positions, set them before the refresh that builds
 * the adapter.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import com.obvizo.mygbcommerce.R
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown

class GBDeliverySlotDropdown : GBProfileDropdown {
    /**
     * Positions the adapter should treat as disabled; this list is read only when
     * refreshSpinnerElements builds an adapter.
     */
    private val mDisabledIndexList = ArrayList<Int>()

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Replaces the stored positions rather than appending to them, and returns this so it can be
     * chained before a refresh.
     */
    fun setDisabledIndexList(disabledIndexes: List<Int>):GBDeliverySlotDropdown {
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

    override fun refreshSpinnerElements(elementsList: List<String?>, position: Int) {
        // Two separate copies are made: one backs the adapter, the other is kept as mChoices.
        val spinnerItems = ArrayList(elementsList)
        mChoices = ArrayList(elementsList)

        mAdapter = DeliverySlotDropdownCustomAdapter(
            context,
            R.layout.gb_spinner_dropdown_item,
            spinnerItems as MutableList<String>,
            mUIParams.mFieldTextFont.color,
            mUIParams.mFieldTextFont.size,
            mUIParams.mFieldTextFont.typeFace,
            true,
            mUIParams.mIsRtl
        )
            .setDisabledIndexList(mDisabledIndexList)

        mSpinner.adapter = mAdapter
        // Out-of-range positions are ignored and leave the adapter's default selection; with 3
        // items, both -1 and 3 skip setSelection.
        if (position > -1 && position < mSpinner.count)
            mSpinner.setSelection(position)
    }
}
