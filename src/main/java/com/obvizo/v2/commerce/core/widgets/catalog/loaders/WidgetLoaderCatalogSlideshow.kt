/*
 * Turns a fetched list of variants into this widget's items. The list is cut to mNbItems entries
 * and nulls are dropped. Each variant is wrapped in a GBWidgetVariant, and all of them go into one
 * full-width banner with a pager effect and a page indicator. mWidgetItems is cleared and
 * refilled, and listeners are notified afterwards even when no banner was built.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders

import android.content.Context
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetUtils
import com.obvizo.v2.core.widgets.WidgetsSettings

class WidgetLoaderCatalogSlideshow constructor(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener)
    : WidgetLoaderContentCommerce(context, widgetId, listener) {

    /**
     * Always true, so the header always gets a top border.
     */
    override fun applyTopBorderToHeader(): Boolean {
        return true
    }

    override fun createGBWidgetItemsFromDataList(dataList: List<GBVariant>?) {
        // A null dataList throws here. The list is cut to its first mNbItems entries: 12 variants
        // with mNbItems 5 give 5, and 3 variants give 3.
        val subList: List<GBVariant> = dataList!!.subList(0, Math.min(dataList.size, mNbItems))

        // Drops null entries, which can still come from a list built outside Kotlin.
        subList.filter {
            it != null
        }.let {
            // Earlier items are removed first. If every entry was null, the list stays empty.
            mWidgetItems.clear()
            val slideshowItems = ArrayList<GBWidgetItem>()

            it.forEach {
                GBWidgetVariant.Builder(mWidgetId, 85)
                        .setVariant(it)
                        .setId(it.id)
                        .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .build()
                        .let { widget ->
                            slideshowItems.add(widget)
                        }
            }

            // All slides are grouped into a single full-width paged banner
            if (!slideshowItems.isEmpty()) {
                // The banner height comes from the full-screen helper, which is passed the inverse
                // of the under-navbar flag for index 0.
                GBWidgetBannerItem.Builder(mWidgetId, 20)
                        .setOnlyVerticalMargin(false)
                        .setWidgetItemsList(slideshowItems)
                        .setDisplayPagerIndicator(true)
                        .setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
                        .setWidgetHeight(WidgetUtils.getHeightForFullScreenWidget(mContext, !isUnderNavbarEnabled(0), mParentSectionWidgetId))
                        .setShouldBeginUnderNavbar(isUnderNavbarEnabled(0))
                        .setSpanWidth(1f)
                        .setId(mWidgetId + "_BANNER")
                        .setShoulApplyMarginBottom(true)
                        .setShoulApplyMarginTop(true)
                        .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .build()
                        .let {
                            // After this, mWidgetItems holds only this single banner.
                            mWidgetItems.add(it)
                        }
            }
        }
        // Called on every path, including when the list stays empty.
        notifyDataRefreshed()
    }
}
