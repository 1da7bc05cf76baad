/*
 * Binds one GBBagVariant bag entry into a BagReminderItemView row for the recycler indicator
 * framework. getViewCell creates the view, and initCell applies the per-section
 * BagReminderItemUIParams that getUIParameters generates. refreshCell then fills the image, title,
 * options, quantity, price, stock and offline state from objectData. isViewAllowedReuse returns
 * false, so this indicator asks not to share views with other rows.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView.BagReminderItemUIParams
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages

class BagReminderItemIndicator(dataObject: GBBagVariant) : GBRecyclerViewIndicator<BagReminderItemView, GBBagVariant, BagReminderItemUIParams>(dataObject) {

    override fun getViewCell(context: Context?, viewgroup: ViewGroup?): BagReminderItemView {
        // The context is force-unwrapped, so a null context throws here instead of producing a
        // view.
        return BagReminderItemView(context!!)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>, objectUIParams: BagReminderItemUIParams) {
        gbRecyclerViewHolder.view!!.initUI(objectUIParams)
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>,
                             baseAdapter: GBBaseRecyclerAdapter<*>, objectUIParams: BagReminderItemUIParams,
                             indicatorIndex: Int, sectionCellsIndex: Int) {

        val view = gbRecyclerViewHolder.view
        // This local is used only for the media check and URL; the rest of refreshCell reads
        // objectData.variant again.
        val variant = objectData.variant

        if (variant.media != null) {
            view!!.imageContainer.visibility = View.VISIBLE
            // The image URL uses the section's thumbFormat at quarter-screen width.
            val focalImageUrl = variant.media.getMediaUrl(objectUIParams.thumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH)
            DataManager.instance().loadItemFocalImage(focalImageUrl, view.imageView, objectUIParams.mDefaultBitmap, true, true, false, object : DataManager.OnLoadItemImageListener {
                override fun onImageLoadedSuccess() {
                    // Stock is checked again when the load succeeds, and the loaded drawable is
                    // set to alpha 127 of 255 so an out-of-stock image looks faded.
                    if (!objectData.variant.hasStock()) {
                        (gbRecyclerViewHolder.view as BagReminderItemView).imageView.drawable.alpha = 127 // ~50% opacity
                    }
                }

                override fun onImageLoadedFailed() {}
            })
        } else view!!.imageContainer.visibility = View.GONE

        // Both branches set the title to 2 lines, so only the subtitle's visibility and text
        // depend on the options text.
        if (Utils.isStringValid(objectData.variant.optionsText)) {
            view.subtitleTextView.visibility = View.VISIBLE
            // In RTL layouts the RTL-specific selected options text is shown instead of
            // optionsText.
            var options = if (objectUIParams.mIsRtl) objectData.variant.selectedOptionsTextInRTL else objectData.variant.optionsText
            view.subtitleTextView.text = options
            view.titleTextView.maxLines = 2
        } else {
            view.subtitleTextView.visibility = View.GONE
            view.titleTextView.maxLines = 2
        }
        view.titleTextView.text = objectData.variant.product.title
        // The quantity shows with an "x" prefix, so a quantity of 3 displays "x3".
        view.quantityTextView.text = "x" + objectData.quantity

        // The stock block below sets alpha again, which decides the final value: out of stock
        // gives 0.6, in stock but offline gives 0.6, otherwise 1.0.
        if (objectData.isOffline) {
            view.alpha = 0.6f
        } else {
            view.alpha = 1.0f
        }

        view.invalidate()

        // Set prices
        view.setPrice(objectData.totalPrice, objectData.totalStrikePrice)

        // Check stock
        if (!objectData.variant.hasStock()) {
            // An out-of-stock row shows the localized label in place of its quantity and price.
            view.outOfStockTextView.visibility = View.VISIBLE
            view.outOfStockTextView.text = Languages.getCommerceBagOutOfStock()
            view.quantityContainer.visibility = View.GONE
            view.priceContainer.visibility = View.GONE
            view.alpha = 0.6f
        } else {
            view.outOfStockTextView.visibility = View.GONE
            view.quantityContainer.visibility = View.VISIBLE
            view.priceContainer.visibility = View.VISIBLE
            view.alpha = if (objectData.isOffline) 0.6f else 1.0f
        }

        // The last row hides its separator: with 4 items, indicatorIndex 3 matches itemCount - 1.
        // This method never sets the separator back to visible.
        if (indicatorIndex == baseAdapter.itemCount - 1) view.separatorView.visibility = View.GONE

    }

    override fun getUIParameters(sectionId: String): BagReminderItemUIParams {
        // A new params object is generated from the section id on each call.
        return BagReminderItemUIParams().generateParameters(sectionId)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
