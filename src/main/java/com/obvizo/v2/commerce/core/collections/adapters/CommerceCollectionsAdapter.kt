/*
 * Builds the list adapter for a commerce collection-list section. On construction it reads the
 * section's target ids from Settings and pairs each one with that target's pretty title and
 * collection image in a CollectionItem. It passes that list to addListData, which turns every item
 * into an indicator and hands them to the base adapter. The indicator type comes from the
 * section's design template, and the list is shown linearly in one column.
 */
package com.obvizo.v2.commerce.core.collections.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListClassicIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListVisualIndicator
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.TemplateType

class CommerceCollectionsAdapter(c: Context, s: String) : GBBaseRecyclerAdapter<CommerceCollectionsAdapter.CollectionItem>(c, s) {


    /**
     * Declared above the init block, so it is already set when init reaches generateIndicator.
     */
    private val template: TemplateType = DesignSettings.getGbsettingsSectionsDesignTemplate(mSectionId, DesignType.COMMERCE_COLLECTIONLIST)
    private val listItems = ArrayList<CollectionItem>()

    init {
        val listTargets: Array<String> = Settings.getGbsettingsSectionsTargets(mSectionId)
        for (target in listTargets) {
            listItems.add(CollectionItem(target,
                    Settings.getGbsettingsSectionsPrettytitle(target),
                    Settings.getGbsettingsSectionsCollectionimage(target)))
        }
        // This is the initial load, so the refresh flag is true.
        addListData(listItems, true)
    }

    override fun addListData(list: List<CollectionItem>?, isRefresh: Boolean) {
        val indicators: MutableList<GBRecyclerViewIndicator<*, *, *>> = ArrayList()
        // A null list still reaches addGBListIndicators, with an empty indicator list.
        list?.let {
            for (item in it) {
                indicators.add(generateIndicator(item))
            }

        }

        addGBListIndicators(indicators, isRefresh)
    }


    fun generateIndicator(item: CollectionItem): GBRecyclerViewIndicator<*, *, *> {
        // Any template other than visual, including classic, gets the classic indicator.
        return when (template) {
            TemplateType.COMMERCE_COLLECTIONS_VISUAL -> CollectionListVisualIndicator(item)
            TemplateType.COMMERCE_COLLECTIONS_CLASSIC -> CollectionListClassicIndicator(item)
            else -> CollectionListClassicIndicator(item)
        }
    }


    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    data class CollectionItem(
            val sectionId: String,
            val title: String,
            val collectionImage: GBSettingsImage)
}
