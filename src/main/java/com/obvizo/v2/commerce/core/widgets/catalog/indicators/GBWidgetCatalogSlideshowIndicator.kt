/*
 * Binds one catalog variant to a slideshow cell. The indicator creates the cell view and builds
 * its UI parameters for a section. On refresh it fills the title, summary, thumbnail and optional
 * action button from the variant it holds as object data. Tapping the title or the button opens
 * the product detail screen with a one-variant list and the widget's section id. initCell applies
 * the parameters once, and refreshCell applies them again after filling the content.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell.CatalogSlideshowCellUIparams
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetsSettings

/**
 * Indicator for the cells of the catalog slideshow widget
 */
class GBWidgetCatalogSlideshowIndicator(item: GBWidgetItem) : WidgetBaseIndicator(item) {

    /**
     * Narrows the base object data with a hard cast, so an item that does not carry a
     * GBWidgetVariant throws ClassCastException here.
     */
    override fun getObjectData(): GBWidgetVariant {
        return super.getObjectData() as GBWidgetVariant
    }

    override fun getViewCell(context: Context, group: ViewGroup?): View {
        return WCatalogSlideshowCell(context)
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        // The parameters depend on both the caller's section id and this widget's own id.
        return CatalogSlideshowCellUIparams().generateWidgetParameters(sectionId, widgetItem.widgetId)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        // A null holder makes this cast to a non-null type throw, as does a view that is not a
        // WCatalogSlideshowCell.
        val cell = holder?.itemView as WCatalogSlideshowCell
        cell.initUI(parameters as CatalogSlideshowCellUIparams)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<*>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             parameters: CommonListCellBaseUIParameters?,
                             widgetIndex: Int,
                             itemPosition: Int) {
        // The base refresh runs first, before any cell field is filled.
        super.refreshCell(holder, adapter, parameters, widgetIndex, itemPosition)
        val cell = holder?.itemView as WCatalogSlideshowCell
        val variant = objectData.variant

        // Runs only when both the product and its title are non-null; there is no branch here that
        // hides the title otherwise.
        variant.product?.title?.let {
            cell.viewTextTitle?.visibility = View.VISIBLE
            cell.viewTextTitle?.text = it
            cell.viewTextTitle?.setOnClickListener { v ->
                val data = CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, variant.product.id,
                        WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.widgetId))
                        .setVariants(listOf(variant))
                // The detail screen gets the variant id, the product id, the widget's section id
                // and a list holding just this variant.
                CatalogProductDetailActivity.startActivity(v.context, data)
            }
        }
        // Like the title, the subtitle is shown only for a non-null product summary.
        variant.product?.summary?.let {
            cell.viewTextSubtitle?.visibility = View.VISIBLE
            cell.viewTextSubtitle?.text = it
        }

        // When the product is null, the thumbnail is cleared instead, so the cell does not keep an
        // image from earlier data.
        variant.product?.let {
            val params = parameters as CatalogSlideshowCellUIparams
            // Only a viewWidth of exactly 1f picks the full-screen image width; any other value,
            // such as 0.5f, picks the half-screen width.
            val imageWidth = if (viewWidth == 1f) CommonConstants.ImageSize.FULLSCREEN_WIDTH else CommonConstants.ImageSize.HALFSCREEN_WIDTH
            val url = it.getMainThumbnail(params.mThumbFormat, imageWidth)
            // The loader uses the cache and the parameters' default bitmap, and adds the focal
            // point plugin before the fade plugin.
            GBImageLoader.init()
                    .url(url)
                    .displayInto(cell.viewImageThumbnail)
                    .defaultBitmap(params.mDefaultBitmap)
                    .useCache()
                    .addImagePlugin(FocalPointImagePlugin())
                    .addImagePlugin(FadeDisplayImagePlugin())
                    .loadImage()
        } ?: run { cell.viewImageThumbnail.setImageBitmap(null) }

        // The button is shown only when the widget's setting allows it. The product id is read
        // with a safe call, so it may be null here.
        if (WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.widgetId)) {
            cell.viewButton?.visibility = View.VISIBLE
            cell.viewButton?.setOnClickListener { v ->
                val data = CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, variant.product?.id,
                        WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.widgetId))
                        .setVariants(listOf(variant))
                CatalogProductDetailActivity.startActivity(v.context, data)
            }
        }
        // The UI parameters are applied again after the content is set.
        cell.initUI(parameters as CatalogSlideshowCellUIparams)
    }
}
