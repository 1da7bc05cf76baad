/*
 * Wraps each bag line in a CommerceBagItemIndicator that shares the screen's change listener, and
 * lays the rows out in a single-column linear list.
 */
package com.obvizo.v2.commerce.core.bag.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.commerce.core.bag.indicators.CommerceBagItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant

/**
 * Lines of the bag screen, in the order the bag gives them.
 */
class CommerceBagListAdapter(context: Context, sectionId: String?, private val listener: CommerceBagItemIndicator.OnBagLineChangeListener) :
        GBBaseRecyclerAdapter<GBBagVariant>(context, sectionId) {

    override fun addListData(listData: List<GBBagVariant>?, clear: Boolean) {
        // orEmpty turns a null list into an empty one, so the call and its clear flag still reach
        // addGBListIndicators.
        addGBListIndicators(listData.orEmpty().map { CommerceBagItemIndicator(it, listener) }, clear)
    }

    override fun getGBColumnsCount(): Int = 1

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType = GBRecyclerLayoutManagerType.LINEAR_LAYOUT
}
