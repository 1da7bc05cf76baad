/*
 * Renders the checkout payment-method choice as a vertical radio list, or as a bordered empty
 * message when the order offers no method. `initUI` applies the section's background and the
 * empty-state style once. Each call to `updateCheckoutOrder` then switches between the two states.
 * It rebuilds the rows only when the list of service names changes, then picks a selection from
 * the view model. Rows are built by `generatePaymentRadio` from one shared `UIParams` and are
 * registered with `radioGroupHandler`. Methods whose payment module is off, or Google Pay when the
 * device cannot pay, are filtered out by `isPaymentMethodValid`.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * The child view fields are non-null and have no initializer, so every constructor must inflate
 * the layout and assign each of them before it returns.
 */
class CommerceFastCheckoutPaymentContainer : CommerceCheckoutBaseView {
    var titleContainer : GBLinearLayout
    var titleTextView : GBTextView
    var emptyContainer : FrameLayout
    var emptyMessageTextView : GBTextView
    var radioButtonsContainer : LinearLayout

    /**
     * Owns the radio rows placed in `radioButtonsContainer`. It remembers the last list of service
     * names, which decides whether a rebuild is needed, and it holds the current selection.
     */
    var radioGroupHandler: GBRadioGroupHandler

    lateinit var fragmentManager: FragmentManager

    /**
     * The three constructors only differ in what they pass to the base view; each inflates the
     * same layout into this view and looks up the same child ids.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    /**
     * Styles only the parts that do not depend on the order: the title direction, the background
     * colour with opacity, and the empty-state text and border. Order-dependent content waits for
     * `updateCheckoutOrder`.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        this.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, designType)
            )
        )

        // Payment list empty
        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, designType))
        emptyMessageTextView.text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        // Empty border
        val emptyShapeDrawable = ShapeDrawable()
        // With a `STROKE` paint the shape is drawn as an outline only, so the empty message keeps
        // the container background behind it.
        emptyShapeDrawable.paint.style = Paint.Style.STROKE
        // The border is 1 dp, converted to pixels so its thickness matches across screen
        // densities.
        emptyShapeDrawable.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        emptyShapeDrawable.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)
        emptyContainer.background = emptyShapeDrawable
    }

    /**
     * Does nothing when `orderInfos` is null, leaving whatever list or empty state was shown
     * before; only the title text and font are refreshed.
     */
    fun updateCheckoutOrder(sectionID: String, orderInfos: GBOrder?) {
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionID, designType)
        titleTextView.text = Languages.getCommerceCheckoutPayment()
        titleTextView.setGBSettingsFont(titleFont)

        orderInfos?.let {
            // With methods, the list is shown and the empty box is hidden. Without methods, the
            // `else` branch swaps the visibilities and clears the handler.
            if (it.hasPaymentMethods()) {
                emptyContainer.visibility = GONE
                radioButtonsContainer.visibility = VISIBLE

                // Rebuild the radio buttons only when the payment methods changed
                val isSameData = radioGroupHandler.isNewDataEquals(it.availablePaymentMethods.listServicesNames)
                // Leaving the rows in place when the names are unchanged keeps the user's current
                // selection and avoids recreating every row on each order update.
                if (!isSameData) {
                    radioGroupHandler.reset()

                    // Generate radio UI params
                    val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, designType).apply {
                        color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType)
                        selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType)
                    }

                    val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType).apply {
                        color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, designType)
                    }

                    // A single `UIParams` object is shared by every row created in this rebuild.
                    val uiParams = generatePaymentRadioUIParams(sectionID, titleFont, subtitleFont)

                    // Available payment methods
                    val paymentMethods = it.availablePaymentMethods.services

                    // Add radio button for payment methods
                    addPaymentMethodsRadioButtons(sectionID, uiParams, paymentMethods)
                    // Stored after the rows are added. The stored list is the full server list,
                    // not only the methods that passed `isPaymentMethodValid`. A method that
                    // becomes valid later is therefore only added once `isNewDataEquals` reports a
                    // different name list.
                    radioGroupHandler.setListData(it.availablePaymentMethods.listServicesNames)
                }

                // Select the current payment method, or the first one if nothing is selected yet
                val currentPayment = mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
                // A method already chosen in the view model wins. A row is preselected only when
                // that value is `UNKNOWN` and the handler has no selection yet.
                if (currentPayment != PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    // Takes the first entry of the unfiltered `services` list, whether or not a
                    // row was created for it.
                    radioGroupHandler.selectRadioButtonById(it.availablePaymentMethods.services[0].serviceName)
                }
            } else { // No payment method
                // The handler is cleared here as well. A later order that has methods again then
                // compares against an empty list and rebuilds the rows.
                radioGroupHandler.reset()
                emptyContainer.visibility = VISIBLE
                radioButtonsContainer.visibility = GONE
            }
        }
    }

    /**
     * Keeps the server order of `paymentMethods` and skips invalid entries, so a list of three
     * where the middle one is inactive yields two rows.
     */
    private fun addPaymentMethodsRadioButtons(sectionID: String, uiParams: CommerceCheckoutRadioButtonView.UIParams, paymentMethods: List<PaymentType>) {
        for (paymentMethod in paymentMethods) {
            if (isPaymentMethodValid(paymentMethod)) {
                val radioView = generatePaymentRadio(uiParams, paymentMethod)
                // The cast relies on `generatePaymentRadio` creating a
                // `CommerceCheckoutPaymentCreditCardView` for exactly the `STRIPE` type. Changing
                // one of the two `STRIPE` checks without the other would break the cast.
                if (paymentMethod == PaymentType.STRIPE) {
                    (radioView as CommerceCheckoutPaymentCreditCardView).modifyButton.setOnClickListener {
                        displayModifyPaymentCard(sectionID)
                    }
                }
                radioGroupHandler.addRadioButton(radioView)
            }
        }
    }

    private fun generatePaymentRadio(uiParams: CommerceCheckoutRadioButtonView.UIParams, paymentMethod: PaymentType): CommerceCheckoutRadioButtonView {
        // Only card payments get the credit-card row variant, which adds a modify button; every
        // other type uses the plain radio row.
        val radioView: CommerceCheckoutRadioButtonView = if (paymentMethod == PaymentType.STRIPE) {
            CommerceCheckoutPaymentCreditCardView(context)
        } else {
            CommerceCheckoutRadioButtonView(context)
        }
        // The row is tied to the handler before its content is set, and the handler later finds it
        // through the service name given as its id.
        radioView.initUI(radioGroupHandler, uiParams)
        // The service name is the row id. This is the same value `selectRadioButtonById` receives
        // in `updateCheckoutOrder`, so the names must match for a selection to take effect.
        radioView.setContent(paymentMethod.serviceName, getPaymentMethodName(paymentMethod), null, null)
        radioView.setIconDrawable(getPaymentMethodIcon(paymentMethod))
        return radioView
    }

    /**
     * Collects the section's option colours into one parameter object. The colours are read
     * through `mSectionID`, while only the RTL flag comes from the `sectionID` argument.
     */
    private fun generatePaymentRadioUIParams(sectionID: String, titleFont: GBSettingsFont, subtitleFont: GBSettingsFont): CommerceCheckoutRadioButtonView.UIParams {
        val currentSectionID = mSectionID!!
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        return CommerceCheckoutRadioButtonView.UIParams(
            currentSectionID,
            titleFont,
            subtitleFont,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, designType),
            Color.parseColor("#E0E0E0"),
            Settings.getGbsettingsSectionsIsrtl(sectionID)
        )
    }

    /**
     * Only forwards the click to the view model's checkout callback. If the view model or its
     * callback is absent, the click has no effect.
     */
    protected fun displayModifyPaymentCard(sectionID: String) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    /**
     * Labels come from `Languages` for translated types, while `PAYPAL`, `CLASSIC` and both Google
     * Pay types use fixed text. Any other type, `UNKNOWN` among them, gets an empty label.
     */
    private fun getPaymentMethodName(paymentMethod: PaymentType): String {
        return when (paymentMethod) {
            PaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
            PaymentType.MERCADOPAGO -> Languages.getCommerceCheckoutMercado()
            PaymentType.PAYPAL -> "Paypal"
            // `ONECLICK` and `GPAY` share the same label here and the same icon in
            // `getPaymentMethodIcon`.
            PaymentType.ONECLICK, PaymentType.GPAY -> "Google Pay"
            PaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()
            PaymentType.SANDBOX -> Languages.getCommerceCheckoutFakePayment()
            PaymentType.CLASSIC -> "Payment request api"
            PaymentType.STRIPE_ELEMENTS -> Languages.getCommerceCheckoutStripeOtherMethods()
            else -> ""
        }
    }

    /**
     * Only card, MercadoPago, PayPal and the two Google Pay types have an icon. `OFFLINE`,
     * `SANDBOX`, `CLASSIC`, `STRIPE_ELEMENTS` and any other type get null.
     */
    private fun getPaymentMethodIcon(paymentMethod: PaymentType): Drawable? {
        return when (paymentMethod) {
            PaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            PaymentType.MERCADOPAGO -> DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            PaymentType.PAYPAL -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            PaymentType.ONECLICK -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            PaymentType.GPAY -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> null
        }
    }

    /**
     * Works in two stages. The `when` returns false early for a known type whose module is not
     * activated. Anything that gets through is then accepted, unless it is a Google Pay type.
     */
    private fun isPaymentMethodValid(paymentMethod: PaymentType): Boolean {
        when (paymentMethod) {
            PaymentType.STRIPE -> {
                if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) return false
            }
            // Both card variants depend on the same Stripe module, so turning that module off
            // hides both rows.
            PaymentType.STRIPE_ELEMENTS -> {
                if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) return false
            }
            PaymentType.MERCADOPAGO -> {
                if (!GBPaymentMercadoPagoModuleManager.isModuleActivated) return false
            }
            PaymentType.PAYPAL -> {
                if (!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) return false
            }
            PaymentType.GPAY -> {
                if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) return false
            }
            PaymentType.OFFLINE -> {
                if (!GBOfflinePaymentModuleManager.isModuleActivated) return false
            }
            PaymentType.SANDBOX -> {
                if (!GBPaymentSandboxModuleManager.getInstance().isModuleActivated) return false
            }
            // `UNKNOWN` is always rejected, so it never becomes a row.
            PaymentType.UNKNOWN -> {
                return false
            }
            else -> {
            }
        }

        // Google Pay methods also require the device to be ready to pay
        if (paymentMethod != PaymentType.ONECLICK && paymentMethod != PaymentType.GPAY) {
            // Types with no branch in the `when`, such as `CLASSIC` and `ONECLICK`, reach this
            // point without any module check. `CLASSIC` is accepted here, while `ONECLICK`
            // continues to the readiness check below.
            return true
        }
        // For `GPAY`, the result depends on both the activated module and device readiness.
        // `ONECLICK` has no module check, so readiness alone decides: if the device is not ready,
        // the method is hidden.
        return GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
    }
}
