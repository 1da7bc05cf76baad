/*
 * Shows one ordered item in the checkout. Each constructor inflates the item cell layout into this
 * view and binds its children. The nested UIParameters then reads fonts, separator colour and
 * thumbnail format from DesignSettings for a section, initUI applies them to the children, and
 * setPrice fills the price labels. generateParameters must run before initUI, because initUI reads
 * its lateinit fonts. Price text is forced left-to-right so a formatted amount keeps its character
 * order when the cell is mirrored for RTL.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.PercentageImageView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

class CommerceCheckoutOrderItemView : CommerceCheckoutBaseView {
    lateinit var cellDetailContainer: GBLinearLayout
    lateinit var itemImageView: PercentageImageView
    lateinit var imageContainer: FrameLayout
    lateinit var titleTextView: GBTextView
    lateinit var infoTextView: GBTextView
    lateinit var quantityTextView: GBTextView
    lateinit var separatorView: View

    lateinit var strikePriceTextView: GBTextView
    lateinit var salePriceTextView: GBTextView

    /**
     * Inflating with attachToRoot set to true makes the layout's views children of this view, so
     * the findViewById calls below find them; the other two constructors repeat these steps.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.order_item_detail_cell, this, true)

        cellDetailContainer = findViewById(R.id.item_detail_cell_container)
        imageContainer = findViewById(R.id.order_details_item_image_container)
        itemImageView = findViewById(R.id.view_order_details_item_image)
        titleTextView = findViewById(R.id.view_order_details_item_title)
        infoTextView = findViewById(R.id.view_order_details_item_infos)
        quantityTextView = findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = findViewById(R.id.view_order_details_item_strike_price)
        separatorView = findViewById(R.id.view_separator)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.order_item_detail_cell, this, true)

        cellDetailContainer = findViewById(R.id.item_detail_cell_container)
        imageContainer = findViewById(R.id.order_details_item_image_container)
        itemImageView = findViewById(R.id.view_order_details_item_image)
        titleTextView = findViewById(R.id.view_order_details_item_title)
        infoTextView = findViewById(R.id.view_order_details_item_infos)
        quantityTextView = findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = findViewById(R.id.view_order_details_item_strike_price)
        separatorView = findViewById(R.id.view_separator)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.order_item_detail_cell, this, true)

        cellDetailContainer = findViewById(R.id.item_detail_cell_container)
        imageContainer = findViewById(R.id.order_details_item_image_container)
        itemImageView = findViewById(R.id.view_order_details_item_image)
        titleTextView = findViewById(R.id.view_order_details_item_title)
        infoTextView = findViewById(R.id.view_order_details_item_infos)
        quantityTextView = findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = findViewById(R.id.view_order_details_item_strike_price)
        separatorView = findViewById(R.id.view_separator)
    }

    /**
     * Expects uiParams already filled by generateParameters, otherwise reading a lateinit font
     * throws UninitializedPropertyAccessException; the section id goes to the base view first.
     */
    fun initUI(uiParams: UIParameters) {
        super.initUI(uiParams.mSectionId)
        cellDetailContainer.setIsRtl(uiParams.mIsRtl)
        // Keeps the current horizontal padding and removes any top and bottom padding.
        setPadding(paddingLeft, 0, paddingRight, 0)
        titleTextView.setGBSettingsFont(uiParams.mItemTitleFont)
        // The quantity shares the sale price font, so both labels look the same.
        quantityTextView.setGBSettingsFont(uiParams.mSalePriceFont)
        infoTextView.setGBSettingsFont(uiParams.mItemSubtitleFont)
        strikePriceTextView.setGBSettingsFont(uiParams.mStrikePriceFont)
        salePriceTextView.setGBSettingsFont(uiParams.mSalePriceFont)
        separatorView.setBackgroundColor(uiParams.mSeparatorColor)
        itemImageView.setPercentageEnabled(true)
        // The ratio is 1.0 for SQUARE, 1.45 for PORTRAIT and 0.7 for any other format, including
        // an unset one.
        itemImageView.setVerticalPercentageRatio(when (uiParams.mThumbFormat) {
            ThumbFormat.SQUARE -> 100f / 100f
            ThumbFormat.PORTRAIT -> 145f / 100f
            else -> 70f / 100f
        })
    }
    /**
     * Shows price in the sale label and specialPrice in the struck label; a null basketItem hides
     * the sale label and leaves the strike label as it was.
     */
    fun setPrice(price: Double, specialPrice: Double, basketItem: GBCommerceBaseInfos?) {
        if (basketItem != null) {
            salePriceTextView.apply {
                visibility = View.VISIBLE
                // Forced LTR so a formatted amount is not reordered inside an RTL layout.
                textDirection = View.TEXT_DIRECTION_LTR
                text = CommerceUtils.getFormattedPrice(price)
            }

            strikePriceTextView.apply {
                // Zero or negative means no second price, so the label is removed from layout
                // (GONE) rather than only hidden.
                if (specialPrice > 0) {
                    visibility = View.VISIBLE
                    textDirection = View.TEXT_DIRECTION_LTR
                    text = CommerceUtils.getFormattedPrice(specialPrice)
                    // OR keeps the existing paint flags and adds the strike-through, so repeated
                    // calls leave the flags unchanged.
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    visibility = View.GONE
                }
            }
        } else {
            // INVISIBLE keeps the label's space, so the rest of the row stays in place.
            salePriceTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Holds the design values that initUI applies, read for one section and the COMMERCE_BAG
     * design type.
     */
    class UIParameters : CommonListCellBaseUIParameters() {
        /**
         * Stays transparent until generateParameters sets it, and only this class can change it.
         */
        var mSeparatorColor: Int = Color.TRANSPARENT
            private set
        lateinit var mItemTitleFont: GBSettingsFont
        lateinit var mSalePriceFont: GBSettingsFont
        lateinit var mItemSubtitleFont: GBSettingsFont
        lateinit var mStrikePriceFont: GBSettingsFont

        override fun generateParameters(sectionId: String): UIParameters {
            // The base parameters are filled first, so that values such as the section id and RTL
            // flag are set before the checkout values.
            super.generateParameters(sectionId)
            val type = DesignSettings.DesignType.COMMERCE_BAG
            mSeparatorColor = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(sectionId, type)
            mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(sectionId, type)
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSalepricefont(sectionId, type)
            mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(sectionId, type)
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(sectionId, type)
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, type)
            // Returns itself so a new instance can be created and filled in one expression.
            return this
        }
    }
}
