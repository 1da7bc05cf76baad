/*
 * Draws one bag line by reusing BagReminderItemIndicator's drawing on the inner line view, and
 * adds minus, plus and remove buttons under it. Each button turns a tap into a quantity change and
 * hands it to OnBagLineChangeListener with the line and its position. The listener, in
 * CommerceBagListFragment, then sends the change to the bag.
 */
package com.obvizo.v2.commerce.core.bag.indicators

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView.BagReminderItemUIParams
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

/**
 * Line of the bag screen: the line as the bag reminder shows it (picture, title, options,
 * quantity, prices, stock), then buttons to take one unit away, add one, or remove the line.
 */
class CommerceBagItemIndicator(item: GBBagVariant, private val listener: OnBagLineChangeListener) :
        GBRecyclerViewIndicator<LinearLayout, GBBagVariant, BagReminderItemUIParams>(item) {

    /**
     * Told of the change the user asks for a line.
     */
    interface OnBagLineChangeListener {
        /**
         * @param quantityChange units to add (positive) or take away (negative); 0 removes the line
         */
        fun onBagLineChange(item: GBBagVariant, position: Int, quantityChange: Int)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): LinearLayout {
        return LayoutInflater.from(context).inflate(R.layout.commerce_bag_item_cell, parent, false) as LinearLayout
    }

    override fun initCell(holder: GBRecyclerViewHolder<LinearLayout>, params: BagReminderItemUIParams) {
        // The inner line view is styled here once per cell. Its data is filled in refreshCell.
        holder.view.findViewById<BagReminderItemView>(R.id.view_bag_line).initUI(params)
        val button = DesignSettings.getGbsettingsSectionsDesignBuybutton(params.mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // The three buttons all take the same level-2 style, derived from the section's buy button
        // design.
        for (id in intArrayOf(R.id.view_minus_button, R.id.view_plus_button, R.id.view_remove_button)) {
            holder.view.findViewById<GBButtonIcon>(id).styleButtonWithLevel(2, button)
        }
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<LinearLayout>, adapter: GBBaseRecyclerAdapter<*>,
                             params: BagReminderItemUIParams, position: Int, count: Int) {
        val line = holder.view.findViewById<BagReminderItemView>(R.id.view_bag_line)
        // The inner line view is wrapped in its own holder, so the bag reminder's refreshCell
        // fills the picture, title, options, prices and stock without this class repeating it.
        BagReminderItemIndicator(objectData).refreshCell(GBRecyclerViewHolder(line), adapter, params, position, count)
        holder.view.findViewById<GBButtonIcon>(R.id.view_minus_button).apply {
            setText("-")
            // On the last unit, minus removes the line instead of going to zero. A quantity of 3
            // sends -1; a quantity of 1 sends 0, which the fragment turns into a DELETE request.
            setOnClickListener { listener.onBagLineChange(objectData, position, if (objectData.quantity > 1) -1 else 0) }
        }
        holder.view.findViewById<GBButtonIcon>(R.id.view_plus_button).apply {
            setText("+")
            // The listener captures the position given to this refresh.
            setOnClickListener { listener.onBagLineChange(objectData, position, 1) }
        }
        holder.view.findViewById<GBButtonIcon>(R.id.view_remove_button).apply {
            setText(Languages.getCommerceBagEmptyDeleteItem())
            // 0 always means "remove the whole line", whatever its quantity.
            setOnClickListener { listener.onBagLineChange(objectData, position, 0) }
        }
    }

    override fun getUIParameters(sectionId: String): BagReminderItemUIParams {
        // Uses the bag reminder's own parameters, since its refreshCell draws the line with them.
        return BagReminderItemUIParams().generateParameters(sectionId)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
