/*
 * Binds one ordered variant to a checkout order row in a recycler list, styled by the section id
 * given at construction. getViewCell creates the row, initCell applies the UI parameters and a
 * background colour, and refreshCell fills the title, price, quantity, option summary and optional
 * thumbnail from the wrapped item. Price display also depends on the current value of the shared
 * CommerceRepository commerce infos, which may be null at refresh time.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutOrderItemIndicator(
    item: GBVariantOrder,
    private val mSectionId: String
) : GBRecyclerViewIndicator<CommerceCheckoutOrderItemView, GBVariantOrder, CommerceCheckoutOrderItemView.UIParameters>(item) {

    override fun getViewCell(context: Context, viewGroup: ViewGroup): CommerceCheckoutOrderItemView {
        // The view is built from the parent's context; the separate context argument is not used.
        return CommerceCheckoutOrderItemView(viewGroup.context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>, uiParameters: CommerceCheckoutOrderItemView.UIParameters) {
        gbRecyclerViewHolder.view.initUI(uiParameters)
        // Set once in initCell from the constructor's mSectionId, so the colour and opacity do not
        // change across later refreshes.
        gbRecyclerViewHolder.view.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
            )
        )
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>, gbBaseRecyclerAdapter: GBBaseRecyclerAdapter<*>, uiParameters: CommerceCheckoutOrderItemView.UIParameters, i: Int, i1: Int) {
        // Reads the LiveData's current value once per refresh without observing it, so a later
        // change shows only on the next refresh.
        val commerceBaseInfos = CommerceRepository.getInstance().commerceInfos.value

        gbRecyclerViewHolder.view.titleTextView.text = objectData.product.title
        // The nullable cast lets a missing commerce infos value reach setPrice as null instead of
        // throwing a ClassCastException.
        gbRecyclerViewHolder.view.setPrice(
            objectData.totalPrice,
            objectData.totalStrikePrice,
            commerceBaseInfos as GBCommerceBaseInfos?
        )
        // A quantity of 3 is shown as "x3".
        gbRecyclerViewHolder.view.quantityTextView.text = "x${objectData.quantity}"

        // When the option map is null or empty, infoTextView stays empty.
        gbRecyclerViewHolder.view.infoTextView.text = null
        // Clearing first means a reused row never keeps the previous item's option text.
        objectData.nameToValueOptionMap?.let {
            if (!it.isEmpty()) {

                val info = StringBuilder()
                var isFirst = true

                // Options are listed in reverse order for right-to-left layouts
                val elements = if(uiParameters.mIsRtl) it.asIterable().reversed() else it.entries

                // isFirst puts the separator only between entries, so {Size: M, Color: Red} gives
                // "Size: M | Color: Red", or "Color: Red | Size: M" when mIsRtl is set; the order
                // follows the map's own iteration order.
                elements.forEach { nameToValueOption ->
                    if (!isFirst) info.append(" | ")
                    info.append(nameToValueOption.key).append(": ").append(nameToValueOption.value)
                    isFirst = false
                }

                // The StringBuilder is assigned directly as the CharSequence text.
                gbRecyclerViewHolder.view.infoTextView.text = info
            }
        }

        val surface = objectData.media

        // With no media the container is GONE, so it takes no space and no image load is started.
        if (surface != null) {
            gbRecyclerViewHolder.view.imageContainer.visibility = View.VISIBLE
            // The thumbnail is requested at quarter-screen width in the section's thumb format.
            val url = surface.getMediaUrl(uiParameters.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH)
            DataManager.instance().loadItemImage(url, gbRecyclerViewHolder.view.itemImageView, null)
        } else {
            gbRecyclerViewHolder.view.imageContainer.visibility = View.GONE

        }
    }

    /**
     * The parameter shadows the mSectionId property, so the result depends only on the id passed
     * in.
     */
    override fun getUIParameters(mSectionId: String): CommerceCheckoutOrderItemView.UIParameters {
        return CommerceCheckoutOrderItemView.UIParameters().generateParameters(mSectionId)
    }
}
