/*
 * Builds a quick-buy popup from an inflated layout and styles it from per-section design settings.
 * The constructor inflates the layout into this RelativeLayout and keeps each child view in a
 * public property. initUI must then be called with a section id and view model, because the views
 * only get their colors, fonts, border shape and quantity visibility there. The title font's color
 * is reused for both the title text and the close icon tint. The add-to-cart button style picks
 * the quantity dropdown's border shape, so both controls match.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIPadding
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDetailsAddtocartButton
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2
import com.google.android.flexbox.FlexboxLayout

class QuickBuyPopupView @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) :
        RelativeLayout(context, attrs, defStyleAttr) {

    private val LAYOUT_ID = R.layout.quick_buy_popup_view

    var dismissLayer: View
    var quickBuyContainer: LinearLayout
    var titleTextView: GBTextView
    var closeButtonContainer: LinearLayout
    var closeButton: GBImageView
    var separatorView: View
    var productImageView: GBImageView
    var productNameTextView: GBTextView
    var priceContainer: FlexboxLayout
    var strikePriceTextView: GBTextView
    var priceTextView: GBTextView
    var optionsList: GBRecyclerView
    var quantityDropdown: GBMatDropdown
    var addtocartButton: CatalogProductDetailsAddtocartButton

    init {
        // Passing attachToRoot as true adds the layout's children to this view and returns this
        // view, so the lookups below search its own children.
        val view = LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        // Each property is bound once here and keeps pointing at the same child view for the life
        // of this popup.
        dismissLayer = view.findViewById(R.id.dismiss_layer)
        quickBuyContainer = view.findViewById(R.id.view_quick_buy_container)
        titleTextView = view.findViewById(R.id.view_popup_title)
        closeButtonContainer = view.findViewById(R.id.view_close_button_container)
        closeButton = view.findViewById(R.id.view_close_button)
        separatorView = view.findViewById(R.id.view_separator)
        productImageView = view.findViewById(R.id.view_product_image)
        productNameTextView = view.findViewById(R.id.view_product_name)
        priceContainer = view.findViewById(R.id.view_price_container)
        strikePriceTextView = view.findViewById(R.id.view_strike_price)
        priceTextView = view.findViewById(R.id.view_price)
        optionsList = view.findViewById(R.id.view_options_list)
        quantityDropdown = view.findViewById(R.id.view_quantity_dropdown)
        addtocartButton = view.findViewById(R.id.view_add_to_card_button)
    }

    /**
     * Reads every style value for the given section under the product-details design type, so two
     * popups with different section ids can look different.
     */
    fun initUI(sectionId: String, viewModel: ProductDetailsViewModel){
        val designType = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS

        // Set background color
        quickBuyContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, designType))

        // Set product name font
        val fontTitle = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, designType)
        // The size from settings is replaced by a fixed 24, so only the font family and color come
        // from the section settings.
        fontTitle.size = 24
        productNameTextView.setGBSettingsFont(fontTitle)

        // set sale price and strike price fonts
        val fontSalePrice = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, designType)
        val fontStrikePrice = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, designType)
        // Both price fonts are forced to the same size of 18, which keeps the strike price and
        // sale price aligned in the flex row.
        fontSalePrice.size = 18
        fontStrikePrice.size = 18
        priceTextView.setGBSettingsFont(fontSalePrice)
        strikePriceTextView.setGBSettingsFont(fontStrikePrice)

        // Add to cart button settings
        val addToCartButtonSetting = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, designType)

        // Set dropdown UI
        val quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(sectionId, designType)
        val quantityBackgorundColor = DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(sectionId, designType)
        val primaryColor = GBUIColor(quantityColor)
        val secondaryColor = GBUIColor(quantityBackgorundColor)
        quantityDropdown.primaryColor = primaryColor
        quantityDropdown.secondaryColor = secondaryColor
        // Maps each of the three button styles to the matching dropdown border, for example
        // ROUNDED gives a ROUNDED border; any other style leaves the dropdown's current border
        // unchanged.
        when (addToCartButtonSetting.style) {
            ButtonStyleV2.SQUARE -> {
                quantityDropdown.borderType = GBUISpinnerStyle.BorderType.SQUARE
            }
            ButtonStyleV2.ROUNDED -> {
                quantityDropdown.borderType = GBUISpinnerStyle.BorderType.ROUNDED
            }
            ButtonStyleV2.SQUARE_ROUNDED -> {
                quantityDropdown.borderType = GBUISpinnerStyle.BorderType.SQUAREROUNDED
            }
        }
        // The dimension resource is converted to whole pixels for the current screen density
        // before it is assigned.
        quantityDropdown.dropdownWidth = quantityDropdown.resources.getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width)
        // The safe calls skip these three settings when the dropdown has no spinner style;
        // otherwise the value is centered with no padding and limited to a width of 2 ems.
        quantityDropdown.spinnerSyle?.contentPadding = GBUIPadding(0, 0, 0, 0)
        quantityDropdown.spinnerSyle?.centerContent = true
        quantityDropdown.spinnerSyle?.valueMaxEms = 2

        // Init add to cart button UI
        addtocartButton.initUI(sectionId, viewModel)

        // Set title and close button colors
        titleTextView.setTextColor(fontTitle.color)
        // MULTIPLY scales each pixel of the icon by the title color, so white areas take that
        // color and transparent areas stay transparent.
        closeButton.drawable.colorFilter = PorterDuffColorFilter(fontTitle.color, PorterDuff.Mode.MULTIPLY)

        // Set separator color
        separatorView.setBackgroundColor(Settings.getGbsettingsSeparatorcolor())

        // Hide quantity when disabled
        if (!DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId, designType)) {
            // Nothing in this method sets the dropdown back to visible, so a second initUI call
            // for an enabled section leaves it hidden.
            quantityDropdown.visibility = GONE
        }
    }

    companion object
}
