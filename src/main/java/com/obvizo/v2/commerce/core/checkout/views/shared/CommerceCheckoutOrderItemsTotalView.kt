/*
 * Builds the order-summary block of checkout: subtotal, shipping, included taxes, promotion and
 * total price lines, a terms-of-service area and a proceed button. iniUI styles these parts once,
 * wires the checkbox and button to the inherited mViewModel, and observes its loading,
 * payment-method and form-editing LiveData. updateContent then fills the prices from a GBOrder and
 * picks which lines and which terms widget to show. Every observer and updateContent end in
 * refreshProceedButtonState, which dims or restores the button from mViewModel.isReadyToPay().
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

/**
 * Checkout price-summary view whose child views all come from one inflated layout and are driven
 * by the view model inherited from CommerceCheckoutBaseView.
 */
class CommerceCheckoutOrderItemsTotalView : CommerceCheckoutBaseView {

    /**
     * Each of these is assigned by findViewById in every constructor, so each stays non-null only
     * if the layout has a child with the matching id and type.
     */
    var viewContainer: GBLinearLayout
    var subTotalContainer: CommerceCheckoutPriceLineView
    var shippingContainer: CommerceCheckoutPriceLineView
    var includedTaxesContainer: CommerceCheckoutPriceLineView
    var promotionContainer: CommerceCheckoutPriceLineView
    var separatorView: FrameLayout
    var totalContainer: CommerceCheckoutPriceLineView
    var tosTextView: GBTextView
    var acceptTosCheckbox: CommerceCheckoutCheckboxView
    var proceedButton: GBButtonIcon

    /**
     * The three constructors repeat the same inflation and lookups, so a change to the layout ids
     * has to be made in all of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.commerce_checkout_order_total_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.commerce_checkout_order_total_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.commerce_checkout_order_total_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    /**
     * Must run before updateContent and after mViewModel is set, because the listeners and
     * observers below go through mViewModel?. and are skipped when it is null. Each call adds new
     * observers, so calling it twice registers duplicates.
     */
    fun iniUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)
        // Only the vertical padding is cleared; the horizontal padding already on the view is
        // kept.
        setPadding(paddingLeft,
            0,
            paddingRight,
            0
        )

        viewContainer.setIsRtl(uiParams.isRtl)

        // Every price line gets subtitleFont for both its label and its amount.
        subTotalContainer.initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont,
            uiParams.isRtl
        )
        subTotalContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderSubtotal()

        // No label is set for shipping here, since updateContent picks it from the order's
        // shipping cost and tax.
        shippingContainer.initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont,
            uiParams.isRtl
        )

        includedTaxesContainer.initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont,
            uiParams.isRtl
        )
        includedTaxesContainer.tvLeftTextView.text = CommerceUtils.getTaxesModeString()

        promotionContainer.initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont,
            uiParams.isRtl
        )
        promotionContainer.tvLeftTextView.text = Languages.getCommerceCheckoutPromotionLabel()

        totalContainer.initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont,
            uiParams.isRtl
        )
        totalContainer.tvLeftTextView.text = Languages.getCommerceCheckoutTotal()

        tosTextView.setGBSettingsFont(uiParams.textFont)
        tosTextView.setLinkTextColor(uiParams.textFont.color)
        // LinkMovementMethod makes the link spans in the terms text respond to taps.
        tosTextView.movementMethod = LinkMovementMethod.getInstance()
        tosTextView.setText(
            LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTermsLogged()),
            TextView.BufferType.SPANNABLE
        )

        // The title given here is replaced just below by spannable terms text with links.
        val checkboxUI = CommerceCheckoutCheckboxView.UIParams(
            uiParams.sectionId,
            uiParams.textFont,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            uiParams.textFont.color,
            "",
            uiParams.isRtl
        )
        acceptTosCheckbox.initUI(checkboxUI)
        acceptTosCheckbox.titleTexView.setText(
            LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTerms()),
            TextView.BufferType.SPANNABLE
        )
        acceptTosCheckbox.titleTexView.setLinkTextColor(uiParams.textFont.color)
        // Each toggle of the checkbox pushes the new state to the view model.
        acceptTosCheckbox.checkbox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel?.updateTermsOfService(isChecked)
        }

        proceedButton.styleButtonWithLevel(1, uiParams.checkoutButtonSettings)
        proceedButton.text = Languages.getCommerceCheckoutProceed()
        // changeProceedButtonState only changes alpha, so this listener fires whether or not
        // isReadyToPay is true.
        proceedButton.setOnClickListener {
                mViewModel?.startPaymentFlow()
        }

        // The cast needs the hosting context to be a LifecycleOwner, or it throws
        // ClassCastException when mViewModel is non-null.
        mViewModel?.mIsLoading?.observe(context as LifecycleOwner, Observer { isLoading ->
            refreshProceedButtonState()
        })

        // An OFFLINE payment type switches the button to the validate-order label, and any other
        // type restores the proceed label.
        mViewModel?.mPaymentMethodLiveData?.observe(context as LifecycleOwner, Observer { paymentMethod ->
            if (paymentMethod.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE) {
                proceedButton.text = Languages.getCommerceCheckoutValidateOrder()
            } else {
                proceedButton.text = Languages.getCommerceCheckoutProceed()
            }

            refreshProceedButtonState()
        })

        mViewModel?.mIsFormEditing?.observe(context as LifecycleOwner, Observer {
            refreshProceedButtonState()
        })

        // separatorColor defaults to null in UIParams, so it must be set before this call or the
        // !! throws.
        separatorView.setBackgroundColor(uiParams.separatorColor!!)

        // Without shipping taxes, the shipping line is moved to just after the included-taxes
        // line. It is removed first because addView throws if the child still has a parent, and
        // the index is read after removal so it counts only the remaining children.
        if (!CommerceUtils.hasShippingTaxes()) {
            viewContainer.removeView(shippingContainer)
            viewContainer.addView(shippingContainer, viewContainer.indexOfChild(includedTaxesContainer) + 1)
        }
    }

    /**
     * Writes the order's amounts into the lines set up by iniUI and sets their visibility and the
     * terms widget.
     */
    fun updateContent(order: GBOrder, sectionId: String) {
        val infos = CommerceRepository.getInstance().commerceInfos.value

        subTotalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.subtotal)

        // A positive cost shows its formatted price, and the label names tax as included only when
        // the shipping tax_amount is above zero. A cost of 0 or less shows the free text with the
        // tax-included label.
        if (order.shippingCost > 0){
            shippingContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.shippingCost)

            // If the shipping method cost has a tax amount then append the tax amount mention to the title
            shippingContainer.tvLeftTextView.text = if (order.pricingDetails.shipping.tax_amount > 0) Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()

        } else {
            shippingContainer.tvRightTextView.text = Languages.getCommerceCheckoutFree()
            shippingContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
        }
        // Whether the shipping line shows depends only on the order having shipping methods, not
        // on its cost.
        if (order.hasShippingMethods()) {
            shippingContainer.visibility = VISIBLE
        } else {
            shippingContainer.visibility = GONE
        }

        // The test is >= 0, so a tax amount of exactly 0 still shows the line with a formatted
        // zero.
        includedTaxesContainer.visibility = if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) VISIBLE else GONE
        if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) {
            includedTaxesContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.pricingDetails.taxAmount)
        }

        // The line is hidden unless the discount is positive, but its text is always written; a
        // discount of 5 shows as "-" followed by the formatted 5.
        promotionContainer.visibility = if (order.discount > 0) VISIBLE else GONE
        promotionContainer.tvRightTextView.text = "-" + CommerceUtils.getFormattedPrice(order.discount)

        totalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.total)

        // Recomputed here as well as in the observers, so the button matches the new order right
        // away.
        refreshProceedButtonState()

        // Logged-in users see the terms as plain linked text, and guests get the checkbox that
        // updates the view model.
        if (GBApiUserManager.instance().isLoggedIn) {
            tosTextView.visibility = VISIBLE
            acceptTosCheckbox.visibility = GONE
        } else {
            tosTextView.visibility = GONE
            acceptTosCheckbox.visibility = VISIBLE
        }
    }

    /**
     * The !! throws a NullPointerException when mViewModel is null, so this needs a view model to
     * be set.
     */
    private fun refreshProceedButtonState() {
        val canProceed: Boolean = mViewModel?.isReadyToPay()!!
        changeProceedButtonState(canProceed)
    }

    /**
     * Readiness is shown only through opacity: 1 when ready, 0.5 when not.
     */
    private fun changeProceedButtonState(enable: Boolean) {
        if (enable)
            proceedButton.alpha = 1f
        else proceedButton.alpha = 0.5f
    }

    /**
     * Abstract, so callers supply a subclass. sectionId, textFont and subtitleFont are lateinit
     * and must be assigned before iniUI reads them, or access throws
     * UninitializedPropertyAccessException.
     */
    abstract class UIParams : BaseUIParameters() {
        lateinit var sectionId: String
        lateinit var textFont: GBSettingsFont
        lateinit var subtitleFont: GBSettingsFont
        var isRtl = false
        var separatorColor: Int? = null
        var checkoutButtonSettings: GBSettingsButton = GBSettingsButton()
    }
}
