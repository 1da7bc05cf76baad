/*
 * Supplies a recycler cell that shows a checkout section title. Its styling and text come from the
 * UIParams object given to the constructor (objectData), while the parsed section parameters
 * contribute only the section id. initCell applies the background colour, font and bottom padding,
 * and refreshCell sets the title text. Reuse of the view is turned off, and UIParams defines value
 * equality over all four of its fields.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutTitleView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutTitleIndicator(params: UIParams)
    : GBRecyclerViewIndicator<CommerceCheckoutTitleView, CommerceCheckoutTitleIndicator.UIParams, CommonListCellBaseUIParameters>(params) {

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutTitleView {
        return CommerceCheckoutTitleView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?, params: CommonListCellBaseUIParameters?) {
        // The section id must be non-null; paddingBottom is passed through as given, including the
        // default of -1.
        viewHolder?.view?.initUI(params?.mSectionId!!, objectData.backgroundColor, objectData.titleFont, objectData.paddingBottom)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?, adapter: GBBaseRecyclerAdapter<*>?, params: CommonListCellBaseUIParameters?, position: Int, offset: Int) {
        viewHolder?.view?.titleTextView?.text = objectData.title
    }

    override fun getUIParameters(s: String?): CommonListCellBaseUIParameters {

        return CommonListCellBaseUIParameters().generateParameters(s)

    }

    /**
     * Returns false for every title cell, so the base indicator is told not to reuse this view.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    class UIParams(val backgroundColor : Int, val titleFont : GBSettingsFont, val title : String, val paddingBottom : Int = -1) {

        /**
         * Two params are equal only when colour, font, title and padding all match; the font
         * comparison relies on GBSettingsFont's own equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UIParams) return false

            if (backgroundColor != other.backgroundColor) return false
            if (titleFont != other.titleFont) return false
            if (title != other.title) return false
            if (paddingBottom != other.paddingBottom) return false

            return true
        }

        /**
         * Folds the fields in the same order as equals with a multiplier of 31, so params that are
         * equal always hash alike.
         */
        override fun hashCode(): Int {
            var result = backgroundColor
            result = 31 * result + titleFont.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + paddingBottom
            return result
        }

        override fun toString(): String {
            return "UIParams(backgroundColor=$backgroundColor, titleFont=$titleFont, title=$title, paddingBottom=$paddingBottom)"
        }
    }

}
