/*
 * Builds the order recap block shown during checkout, with price lines for subtotal, shipping,
 * included taxes, discount and total, plus a promo code entry and a one-click payment button. Each
 * constructor inflates the same layout and binds its children to lateinit fields. initUI(cellId)
 * then styles those children from the cell's design settings, sets the fixed labels, connects the
 * one-click button to the view model and may reorder the shipping line. updateContent(order) fills
 * in the per-order values, or hides the whole view when there is no order. Coupon codes from
 * either the promo container listener or onApplyPromoCodeClick go to mViewModel.applyCoupon.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPriceLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutOrderRecapView : CommerceCheckoutBaseView {
    /**
     * All three constructors repeat the same inflate-and-bind steps. A child added to the layout
     * must be bound in every one of them, or reading its lateinit field throws
     * UninitializedPropertyAccessException.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_recap_layout,
            this,
            true
        )

        // The layout is inflated with attachToRoot set to true, so findViewById here searches the
        // children just added under this view.
        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)

        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        costsListContainer = findViewById(R.id.view_list_costs_containers)

        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)

        separatorView = findViewById(R.id.view_separator)

        totalContainer = findViewById(R.id.view_recap_total_container)

        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_recap_layout,
            this,
            true
        )

        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)

        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        costsListContainer = findViewById(R.id.view_list_costs_containers)

        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)

        separatorView = findViewById(R.id.view_separator)

        totalContainer = findViewById(R.id.view_recap_total_container)

        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_recap_layout,
            this,
            true
        )

        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)

        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        costsListContainer = findViewById(R.id.view_list_costs_containers)

        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)

        separatorView = findViewById(R.id.view_separator)

        totalContainer = findViewById(R.id.view_recap_total_container)

        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }

    /**
     * Used as the log tag for the debug lines written when a coupon is applied.
     */
    val TAG: String = "CommerceCheckoutOrderRecapView"

    /**
     * The lateinit views are assigned only in the constructors, and both initUI and updateContent
     * rely on them being bound.
     */
    lateinit var viewContainer: LinearLayout

    lateinit var oneClickPayBtn: GBButtonIcon

    lateinit var titleContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView

    /**
     * Parent of the price lines. initUI may change the order of its children.
     */
    lateinit var costsListContainer: LinearLayout

    lateinit var subTotalContainer: CommerceCheckoutPriceLineView
    lateinit var shippingContainer: CommerceCheckoutPriceLineView
    lateinit var includedTaxesContainer: CommerceCheckoutPriceLineView
    lateinit var discountContainer: CommerceCheckoutPriceLineView

    lateinit var separatorView: FrameLayout

    lateinit var totalContainer: CommerceCheckoutPriceLineView

    lateinit var promoCodeContainer: CommerceCheckoutPromoteCodeContainer

    /**
     * Read per cell in initUI and passed to the title, every price line and the promo container,
     * so they all share one text direction.
     */
    private var mIsRtl: Boolean = false

    /**
     * Calls super first and then reaches the view model through mViewModel?., so if that is still
     * null nothing is observed and button clicks do nothing. Each call registers another observer
     * on mIsOneClickEnabledLiveData.
     */
    override fun initUI(cellId: String?) {
        super.initUI(cellId)

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(cellId)
        titleContainer.setIsRtl(mIsRtl)

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        // set colors
        this.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(cellId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(cellId, designType)
            )
        )

        // These three fonts are fetched once and handed to every price line, which keeps the lines
        // styled alike.
        val titleFont =DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(cellId, designType)
        val subTitleFont =DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(cellId, designType)
        val salePriceFont =DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSalepricefont(cellId, designType)

        separatorView.setBackgroundColor(
            DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(cellId, designType)
        )

        // one-click payment button
        oneClickPayBtn.styleButtonWithLevel(
            1,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(cellId, designType)
        )
        oneClickPayBtn.setText(Languages.getCommerceCheckoutOneClickPay())
        // The button starts hidden, and only the LiveData observer below can make it visible.
        oneClickPayBtn.visibility = View.GONE

        // The cast throws ClassCastException when the view's context is not a LifecycleOwner. The
        // observer lives as long as that owner.
        mViewModel?.mIsOneClickEnabledLiveData?.observe(context as LifecycleOwner,
            Observer<Boolean> { isEnabled ->
                if (isEnabled != null) {
                    // a hidden button is only shown when enabled and allowed to display
                    if ((oneClickPayBtn.visibility == View.VISIBLE) || (isEnabled && mViewModel?.mIsOneClickAbleToDisplay?.value!!)) {
                        oneClickPayBtn.isEnabled = isEnabled
                        oneClickPayBtn.visibility = View.VISIBLE
                    }
                } else {
                    oneClickPayBtn.visibility = View.GONE
                }
            })

        oneClickPayBtn.setOnClickListener {
            // The STRIPE service name is selected before CB_ONECLICK payment runs, so the
            // selection is already in place when executePayment is called.
            mViewModel?.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
            mViewModel?.executePayment(GBPaymentServicesInfo.PaymentType.CB_ONECLICK)
        }

        titleTextView.setGBSettingsFont(titleFont)
        titleTextView.setText(Languages.getCommerceCheckoutOrder())

        //==========================================================
        // Subtotal container
        subTotalContainer.initUI(
            subTitleFont,
            salePriceFont,
            mIsRtl
        )

        // Only the label is fixed here, and updateContent supplies the amount. The shipping line
        // gets no label here because its label depends on the order's shipping tax.
        subTotalContainer.tvLeftTextView.setText(
            Languages.getCommerceCheckoutOrderSubtotal()
        )

        //==========================================================
        // Shipping container
        shippingContainer.initUI(
            subTitleFont,
            salePriceFont,
            mIsRtl
        )

        //==========================================================
        // Included taxes container

        includedTaxesContainer.initUI(
            subTitleFont,
            salePriceFont,
            mIsRtl
        )

        // The label follows the configured tax mode instead of a fixed language string.
        includedTaxesContainer.tvLeftTextView.setText(
            CommerceUtils.getTaxesModeString()
        )

        //==========================================================
        // Total container
        totalContainer.initUI(
            subTitleFont,
            salePriceFont,
            mIsRtl
        )

        totalContainer.tvLeftTextView.setText(
            Languages.getCommerceCheckoutTotal()
        )

        //==========================================================
        // Discount container
        discountContainer.initUI(
            subTitleFont,
            salePriceFont,
            mIsRtl
        )

        discountContainer.tvLeftTextView.setText(
            Languages.getCommerceCheckoutPromotionLabel()
        )

        //==========================================================
        // Promo code container
        promoCodeContainer.initUI(
            CommerceCheckoutPromoteCodeContainer.UIParams(
                cellId,
                UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(cellId, designType),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(cellId, designType)),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(cellId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(cellId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(cellId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(cellId, designType).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(cellId, designType).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(cellId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(cellId, designType),
                mIsRtl
            )
        )

        // Does the same as onApplyPromoCodeClick: it logs the code and forwards it to applyCoupon.
        promoCodeContainer.onApplyClickListener = { couponCode ->
            GBLog.d(TAG, "on applying promo code $couponCode")
            mViewModel?.applyCoupon(couponCode)
        }

        // without shipping taxes, move the shipping line to the end of the costs list
        if(!CommerceUtils.hasShippingTaxes()){
            // The line has to be removed before it is added again, because addView on a child that
            // still has a parent throws IllegalStateException. Adding it back appends it, so it
            // becomes the last cost line, and repeated calls keep it last.
            costsListContainer.removeView(shippingContainer)
            costsListContainer.addView(shippingContainer)
        }
    }

    /**
     * Makes the view visible and sets every value when order is non-null, and hides the whole
     * recap when it is null. commerceInfos is a snapshot of the repository LiveData value and may
     * be null.
     */
    fun updateContent(order: GBOrder?) {
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value

        if (order != null) {

            this.visibility = View.VISIBLE

            // Sub total
            subTotalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.subtotal)

            // With a shipping cost of 4.90, a shipping tax_amount of 0.80 selects the tax-included
            // label, while a tax_amount of 0 selects the plain shipping label. A cost of 0 or less
            // falls to the else branch.
            if (order.shippingCost > 0) {
                this.shippingContainer.tvRightTextView.text =
                    CommerceUtils.getFormattedPrice(order.shippingCost)

                this.shippingContainer.tvLeftTextView
                    .setText(
                        if(order.pricingDetails.shipping.tax_amount > 0)
                            Languages.getCommerceCheckoutOrderShippingTaxIncl()
                        else
                            Languages.getCommerceCheckoutOrderShipping()
                    )

            } else {
                // Free shipping always uses the tax-included label.
                this.shippingContainer.tvRightTextView.text = Languages.getCommerceCheckoutFree()
                this.shippingContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
            }

            // taxes
            this.includedTaxesContainer.visibility =
                if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) View.VISIBLE else View.GONE
            // A taxAmount of exactly 0 still shows the line with a formatted zero. Only a negative
            // amount or missing pricingDetails hides it.
            if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) {
                this.includedTaxesContainer.tvRightTextView.text =
                    CommerceUtils.getFormattedPrice(order.pricingDetails.taxAmount)

            }

            //discount
            this.discountContainer.visibility = if (order.discount > 0) View.VISIBLE else View.GONE
            // The text is set even when the line is hidden. A discount of 5 shows a minus sign
            // followed by the formatted 5.
            this.discountContainer.tvRightTextView.text =
                "-${CommerceUtils.getFormattedPrice(order.discount)}"

            // total VALUE
            this.totalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.total)

            // The promo entry is hidden only when commerceInfos is known and
            // discountsCodeAvailable is false. While commerceInfos is null it stays visible.
            this.promoCodeContainer.visibility =
                if (commerceInfos != null && !commerceInfos!!.discountsCodeAvailable) View.GONE else View.VISIBLE

            // The shipping line's visibility is decided by hasShippingMethods alone, whatever text
            // was set above.
            this.shippingContainer.visibility =
                if (order.hasShippingMethods()) View.VISIBLE else View.GONE

        } else {
            this.visibility = View.GONE
        }
    }

    /**
     * Follows the same path as the promo container's onApplyClickListener: it logs the code and
     * passes it to applyCoupon, doing nothing when mViewModel is null.
     */
    fun onApplyPromoCodeClick(promoCode: String) {
        GBLog.d(TAG, "on applying promo code $promoCode")
        mViewModel?.applyCoupon(promoCode)
    }
}
