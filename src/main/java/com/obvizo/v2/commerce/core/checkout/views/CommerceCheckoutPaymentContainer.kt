/*
 * Shows the checkout's payment-method section: a title, a bordered empty-state message and a radio
 * list of payment methods kept by a GBRadioGroupHandler. initUI applies the section's colours and
 * fonts, then updateCheckoutOrder is called with each order to switch between the empty state and
 * the radio list. The radios are rebuilt only when the order's list of service names changes, and
 * the selection is restored from the view model or defaults to the first service. Each radio is
 * built from one shared UIParams and only for payment types whose module passes
 * isPaymentMethodValid; the Stripe card radio's modify button forwards to the view model's
 * checkout callback.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.obvizo.mygbcommerce.GBCommerceModule.R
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
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutPaymentContainer : CommerceCheckoutBaseView {

    var titleTextView: GBTextView
    var buttonContainer: LinearLayout
    var emptyMessageTextView: GBTextView
    var emptyContainer: FrameLayout
    var titleContainer: GBLinearLayout
    /**
     * Wraps buttonContainer and keeps the radio views, the last service-name list passed to
     * setListData, and the current selection.
     */
    var radioGroupHandler: GBRadioGroupHandler
    /**
     * Declared lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentManager: FragmentManager

    /**
     * Every constructor inflates the layout into this view with attachToRoot true before the
     * findViewById lookups, because the child views exist only after inflation.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.commerce_checkout_paymentmethod_layout,
            this, true
        )
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        // Built last because it is handed buttonContainer, which must already be looked up.
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.commerce_checkout_paymentmethod_layout,
            this, true
        )
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.commerce_checkout_paymentmethod_layout,
            this, true
        )
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // Title direction follows the section's RTL setting; the radios get the same flag through
        // UIParams.
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        // Section background
        val designType: DesignSettings.DesignType = DesignSettings.DesignType.COMMERCE_BAG
        // The list background colour and its separate opacity setting are combined by
        // UiUtils.addOpacity into one colour.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId,
                    designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId,
                    designType)
            )
        )

        emptyMessageTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        )
        emptyMessageTextView.setText(Languages.getCommerceCheckoutPaymentEmptyMessage())
        // A ShapeDrawable with no shape draws a rectangle over its bounds; with STROKE style and a
        // 1dp width it becomes a thin outline around the empty message.
        val shapeDrawable = ShapeDrawable()
        shapeDrawable.paint.style = Paint.Style.STROKE
        shapeDrawable.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        shapeDrawable.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                this.mSectionID, designType)
        emptyContainer.background = shapeDrawable
    }

    /**
     * Called with each order update, after initUI. The title is set even when order is null, but a
     * null order leaves the empty state and the radios as they were.
     */
    fun updateCheckoutOrder(sectionId: String?, order: GBOrder?) {
        var titleSettings: GBSettingsFont

        // Title font and text depend on whether the user is logged in.
        if (GBApiUserManager.instance().isLoggedIn) {
            titleSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            titleTextView.text = Languages.getCommerceCheckoutPaymentSubtitle()
        } else {
            titleSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            titleTextView.text = Languages.getCommerceCheckoutPayment()
        }
        titleTextView.setGBSettingsFont(titleSettings)

        if (order != null) {
            if (order.hasPaymentMethods()) {
                emptyContainer.visibility = View.GONE
                buttonContainer.visibility = View.VISIBLE

                val listPaymentMethods = order.availablePaymentMethods.listServicesNames
                // Check if we need to create new payment radios.
                val isSameList = radioGroupHandler.isNewDataEquals(listPaymentMethods)
                if (!isSameList) {
                    // Clears the old radios before new ones are added, so a changed list never
                    // mixes old and new buttons.
                    radioGroupHandler.reset()
                    val titleMethodSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    titleMethodSettings.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    titleMethodSettings.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    val methodSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    methodSettings.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    val uiParams = generatePaymentRadioUIParams(sectionId, titleMethodSettings, methodSettings)
                    val listServicesType = order.availablePaymentMethods.services
                    addPaymentMethodsRadioButtons(sectionId, uiParams, listServicesType)

                    // Stored only after the radios are added, so the next call compares against
                    // this full list of names, including services that isPaymentMethodValid
                    // filtered out.
                    radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
                }

                // Select the already selected method or if none select the first one.
                val selectedPaymentMethod = mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
                // If the view model or its live-data value is null, selectedPaymentMethod is null,
                // which is not UNKNOWN, so this branch runs and selectRadioButtonById receives
                // null.
                if (selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.services[0].serviceName)
                }
            } else {
                // Drops all radios when the order has no payment methods, and the empty message is
                // shown instead.
                radioGroupHandler.reset()
                emptyContainer.visibility = View.VISIBLE
                buttonContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the order of the services list; types that fail isPaymentMethodValid get no radio at
     * all.
     */
    private fun addPaymentMethodsRadioButtons(sectionId: String?, uiParams: CommerceCheckoutRadioButtonView.UIParams, listServicesType: List<GBPaymentServicesInfo.PaymentType>) {
        for (paymentType in listServicesType) {
            if (isPaymentMethodValid(paymentType)) {
                val radioView = generatePaymentRadio(uiParams, paymentType)
                if (paymentType == GBPaymentServicesInfo.PaymentType.STRIPE) {
                    // The cast holds because generatePaymentRadio creates a
                    // CommerceCheckoutPaymentCreditCardView for STRIPE.
                    val scCreditCardView = radioView as CommerceCheckoutPaymentCreditCardView
                    scCreditCardView.modifyButton.setOnClickListener { displayModifyPaymentCard(sectionId) }
                }
                radioGroupHandler.addRadioButton(radioView)
            }
        }
    }

    private fun generatePaymentRadio(uiParams: CommerceCheckoutRadioButtonView.UIParams, paymentType: GBPaymentServicesInfo.PaymentType): CommerceCheckoutRadioButtonView {
        val scRadioView: CommerceCheckoutRadioButtonView
        if (paymentType == GBPaymentServicesInfo.PaymentType.STRIPE) {
            scRadioView = CommerceCheckoutPaymentCreditCardView(context)
        } else {
            scRadioView = CommerceCheckoutRadioButtonView(context)
        }
        // initUI runs before setContent and setIconDrawable so the radio already has its handler
        // and styling when content is applied.
        scRadioView.initUI(radioGroupHandler, uiParams)
        // The service name becomes the radio's id, the same key selectRadioButtonById is later
        // called with.
        scRadioView.setContent(paymentType.serviceName, getPaymentMethodName(paymentType), null, null)
        scRadioView.setIconDrawable(getPaymentMethodIcon(paymentType))
        return scRadioView
    }

    /**
     * Colours are looked up with the mSectionID field, which is force-unwrapped and throws if
     * null, while the RTL flag comes from the sectionId argument.
     */
    private fun generatePaymentRadioUIParams(sectionId: String?, titleMethodSettings: GBSettingsFont, methodSettings: GBSettingsFont): CommerceCheckoutRadioButtonView.UIParams {
        val settingsSectionId = mSectionID!!
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val boderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)
        val bgColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, designType)
        val selectedBgColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, designType)
        val radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, designType)
        val toggleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, designType)
        // The selected-option border is a fixed light grey and does not come from the section's
        // design settings.
        val borderSelectedColor = Color.parseColor("#E0E0E0")
        val isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        return CommerceCheckoutRadioButtonView.UIParams(settingsSectionId, titleMethodSettings, methodSettings, boderColor, bgColor, selectedBgColor, radioColor, toggleColor, borderSelectedColor, isRtl)
    }

    /**
     * Does nothing when the view model or its checkout callback is null.
     */
    protected fun displayModifyPaymentCard(sectionId: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    /**
     * Brand names for PayPal and Google Pay stay untranslated; every other known type uses a
     * Languages string, and unlisted types get an empty name.
     */
    private fun getPaymentMethodName(paymentType: GBPaymentServicesInfo.PaymentType): String {
        var mName = ""
        when (paymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> mName = Languages.getCommerceCheckoutCreditCard()
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> mName = Languages.getCommerceCheckoutMercado()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> mName = "Paypal" // not translate it is the name
            GBPaymentServicesInfo.PaymentType.GPAY, GBPaymentServicesInfo.PaymentType.ONECLICK -> mName = "Google Pay"
            GBPaymentServicesInfo.PaymentType.SANDBOX -> mName = Languages.getCommerceCheckoutFakePayment()
            GBPaymentServicesInfo.PaymentType.OFFLINE -> mName = Languages.getCommerceCheckoutOfflinePayment()
            GBPaymentServicesInfo.PaymentType.CLASSIC -> mName = "Payment request api"
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> mName = Languages.getCommerceCheckoutStripeOtherMethods()
            else -> mName = ""
        }
        return mName
    }

    /**
     * Only Stripe, Mercado Pago, PayPal and Google Pay types get an icon; every other type returns
     * null, so setIconDrawable receives null.
     */
    private fun getPaymentMethodIcon(paymentType: GBPaymentServicesInfo.PaymentType): Drawable? {
        var icon: Drawable? = null
        when (paymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> icon = StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> icon = DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.PAYPAL -> icon = DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.GPAY, GBPaymentServicesInfo.PaymentType.ONECLICK -> icon = DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> {}
        }
        return icon
    }

    /**
     * Most types return directly from the module's activation flag. GPAY returns false only when
     * its module is off; an active GPAY and ONECLICK fall through to the Google Pay readiness
     * check, and any other unlisted type such as CLASSIC returns true.
     */
    private fun isPaymentMethodValid(paymentType: GBPaymentServicesInfo.PaymentType): Boolean {
        when (paymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE, GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS ->
                return GBPaymentStripeModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO ->
                return GBPaymentMercadoPagoModuleManager.isModuleActivated
            GBPaymentServicesInfo.PaymentType.PAYPAL ->
                return GBPaymentPaypalModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.GPAY ->
                if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) return false
            GBPaymentServicesInfo.PaymentType.SANDBOX ->
                return GBPaymentSandboxModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.OFFLINE ->
                return GBOfflinePaymentModuleManager.isModuleActivated
            GBPaymentServicesInfo.PaymentType.UNKNOWN -> return false
            else -> {}
        }
        if (paymentType == GBPaymentServicesInfo.PaymentType.ONECLICK || paymentType == GBPaymentServicesInfo.PaymentType.GPAY) {
            // Example: an active GPAY module with readiness false gives false, so no Google Pay
            // radio is added. The force-unwrap throws if the readiness live data has no value yet.
            return GBGooglePayManager.getInstance().getIsReadyToPayLiveData().value!!
        }
        return true
    }

}
