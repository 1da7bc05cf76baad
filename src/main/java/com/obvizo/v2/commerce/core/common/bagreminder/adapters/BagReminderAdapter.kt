/*
 * Builds a single-column list of reminder rows from bag variants. It keeps only entries with
 * positive quantity and orders them by creation date. listVariants collects each variant in row
 * order, so its indexes match the displayed rows.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import java.util.Collections
import java.util.Comparator

class BagReminderAdapter(c: Context, s: String?) : GBBaseRecyclerAdapter<GBBagVariant>(c, s) {

    private val BAG_COMPARATOR = Comparator<GBBagVariant> { o1, o2 ->
        when {
            // Undated entries sort first and dated ones ascend. For an undated o1 and a dated o2
            // the result is -1, so o1 comes first.
            o1.createdAt != null && o2.createdAt != null  -> o1.createdAt.compareTo((o2.createdAt))
            o1.createdAt != null  -> 1
            o2.createdAt != null  -> -1
            else -> 0
        }
    }

    var listVariants: MutableList<GBVariant>? = null
        private set

    override fun addListData(list: List<GBBagVariant>?, notify: Boolean) {

        val indicators: MutableList<GBRecyclerViewIndicator<*, *, *>> = mutableListOf()
        // This is replaced on each call, so it is empty, not null, when nothing passes the filter.
        listVariants = mutableListOf()

        val filtered = mutableListOf<GBBagVariant>()
        (list as? List<GBBagVariant>)?.forEach {
            if (it.quantity > 0) filtered.add(it)
        }

        if (filtered.isNotEmpty()) {

            Collections.sort(filtered, BAG_COMPARATOR)

            filtered.forEach { bagVariant ->
                indicators.add(BagReminderItemIndicator(bagVariant))
                listVariants?.add(bagVariant.variant)
            }
        }
        // This runs even with no indicators, so a null or empty input still passes an empty list
        // on.
        addGBListIndicators(indicators, notify)
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }
}
