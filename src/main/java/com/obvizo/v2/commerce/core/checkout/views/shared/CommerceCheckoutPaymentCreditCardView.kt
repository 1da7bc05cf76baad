/*
 * A checkout payment row in which the user either types a credit card or, once a saved card
 * exists, sees that card in the title with a modify button instead. initUI ties the row to a
 * CommerceCheckoutViewModel shared by section id and fills the card input from its current payment
 * method. It also pushes every card edit back to that view model. Observers on the view model's
 * stripe data call updateCreditCardView, which switches between the two modes and records the mode
 * in mDisplayCardFields. setContent and changeSelectState read that flag to decide whether to
 * rewrite the title or expand the input area.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.common.views.GBCardInputView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutPaymentCreditCardView : CommerceCheckoutRadioButtonView {

    /**
     * True while the typed-card fields are the active mode; updateCreditCardView sets it false
     * when a saved card is shown. While false, setContent rewrites the title and changeSelectState
     * leaves extraContainer alone.
     */
    var mDisplayCardFields = true
    /**
     * Assigned only in initUI; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    val inputCard = GBCardInputView(getContext())
    val saveCardCheckbox: CommerceCheckoutCheckboxView
    /**
     * Hidden until updateCreditCardView receives a saved card with card data.
     */
    val modifyButton: GBButtonIcon

    /**
     * The non-null assertion throws if context is null. The inputs and the checkbox go into the
     * extra container, and the modify button goes into the header container.
     */
    constructor(context: Context?) : super(context!!) {
        val extraContainerLayout: LinearLayout = findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container)
        extraContainerLayout.addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(getContext())
        extraContainerLayout.addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(getContext())
        // The id is needed because updateCreditCardView lays the text container START_OF this
        // button's id.
        modifyButton.id = com.obvizo.mygbcommerce.R.id.view_to_display
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        // The cast relies on view_container giving its new child RelativeLayout.LayoutParams when
        // the button is added.
        val p = modifyButton.layoutParams as RelativeLayout.LayoutParams
        p.addRule(RelativeLayout.ALIGN_PARENT_END)
        p.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = p
        modifyButton.visibility = View.GONE
        // The 7dp padding is converted to pixels and applied to all four sides.
        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)
        val iconView: ImageView = findViewById<AppCompatImageView>(R.id.view_iv_icon)
        val iconButtonParams = iconView.layoutParams as RelativeLayout.LayoutParams
        iconButtonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        iconView.layoutParams = iconButtonParams
    }

    /**
     * Repeats the single-argument setup, because the vals declared without initializers must be
     * assigned in every constructor, so a layout change here must be copied into all three.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        val extraContainerLayout: LinearLayout = findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container)
        extraContainerLayout.addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(getContext())
        extraContainerLayout.addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(getContext())
        modifyButton.id = com.obvizo.mygbcommerce.R.id.view_to_display
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        val p = modifyButton.layoutParams as RelativeLayout.LayoutParams
        p.addRule(RelativeLayout.ALIGN_PARENT_END)
        p.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = p
        modifyButton.visibility = View.GONE
        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)
        val iconView: ImageView = findViewById<AppCompatImageView>(R.id.view_iv_icon)
        val iconButtonParams = iconView.layoutParams as RelativeLayout.LayoutParams
        iconButtonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        iconView.layoutParams = iconButtonParams
    }

    constructor(context: Context?, attrs: AttributeSet?, defaultStyle: Int) : super(context!!, attrs, defaultStyle) {
        val extraContainerLayout: LinearLayout = findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container)
        extraContainerLayout.addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(getContext())
        extraContainerLayout.addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(getContext())
        modifyButton.id = com.obvizo.mygbcommerce.R.id.view_to_display
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        val p = modifyButton.layoutParams as RelativeLayout.LayoutParams
        p.addRule(RelativeLayout.ALIGN_PARENT_END)
        p.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = p
        modifyButton.visibility = View.GONE
        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)
        val iconView: ImageView = findViewById<AppCompatImageView>(R.id.view_iv_icon)
        val iconButtonParams = iconView.layoutParams as RelativeLayout.LayoutParams
        iconButtonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        iconView.layoutParams = iconButtonParams
    }
    
    /**
     * Must run before the row is used, since it creates mViewModel and registers every listener
     * and observer.
     */
    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        super.initUI(groupHandler, uiParams)

        // The view model is scoped to the activity and keyed by sectionId, so views sharing a
        // section id share its state. A context that is not a FragmentActivity makes this cast
        // throw.
        mViewModel = ViewModelProviders
            .of(context as FragmentActivity)
            .get(uiParams.sectionId, CommerceCheckoutViewModel::class.java)

        // A single payment text colour drives the field font, the border and the input tint, while
        // the field background stays transparent.
        val paymentFieldTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        val cardParams = GBEditText.UIParams().apply {
            mFieldTextFont = GBSettingsFont.Builder().setDefaultColor(paymentFieldTextColor).build()
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldBorderColor = paymentFieldTextColor
        }
        inputCard.initUIWithParams(cardParams)
        inputCard.setTintColor(paymentFieldTextColor)

        // Prefill happens only when a payment method already exists. Expiry is set only when both
        // month and year are non-null, so a half-filled expiry is skipped.
        if (mViewModel.mPaymentMethodLiveData.value != null) {
            inputCard.setCardNumber(mViewModel.mPaymentMethodLiveData.value?.card?.number)
            inputCard.setCardOwnersName(mViewModel.mPaymentMethodLiveData.value?.card?.name)
            if (mViewModel.mPaymentMethodLiveData.value?.card?.exp_month != null && mViewModel.mPaymentMethodLiveData.value?.card?.exp_year != null) {
                inputCard.setCardExpiry(mViewModel.mPaymentMethodLiveData.value?.card?.exp_month!!, mViewModel.mPaymentMethodLiveData.value?.card?.exp_year!!)
            }
            inputCard.setCardCVC(mViewModel.mPaymentMethodLiveData.value?.card?.cvc)
        }

        // A null card from the input clears the payment card in the view model, and a non-null
        // card replaces it. validCard is only logged.
        inputCard.setOnCardInputListener { card ->
            GBLog.d("CommerceCheckoutFragment", "CommerceCheckoutFragment OnCardInput")
            val validCard = inputCard.cardObject
            GBLog.d("CommerceCheckoutPaymentCreditCardView", "[STRIPE] CommerceCheckoutPaymentCreditCardView.validCard: ${validCard!=null} inputCard: ${card!=null}")
            if (card != null) mViewModel.updatePaymentCard(card) else mViewModel.removePaymentCard()
        }
        // If the view model has no checkout callback, the safe call makes the scan tap do nothing.
        inputCard.setScanButtonListener {
            mViewModel.getOnCheckoutViewCallback()?.onScanCardClick()
        }

        val checkboxTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val checkboxColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val checkboxTextColor = checkboxTextFont.color
        val saveCardUIParams = CommerceCheckoutCheckboxView.UIParams(uiParams.sectionId,
            checkboxTextFont,
            checkboxTextColor,
            checkboxColor,
            checkboxTextColor,
            Languages.getShopCardRegister(),
            uiParams.isRtl)

        saveCardCheckbox.initUI(saveCardUIParams)
        // Each toggle is forwarded to the view model, which holds the save-card choice.
        saveCardCheckbox.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            mViewModel.updateSaveCreditCard(isChecked)
        }

        // The non-null assertion throws if base infos are not loaded or guest_order_enabled is
        // null. With guest ordering enabled and the user logged out, the observer ties checkbox
        // visibility to mIsCreateAccountActive: true shows it, false hides it, and null leaves it
        // unchanged. In any other case the checkbox keeps its default visibility.
        val shouldDisplayCheckbox =
            mViewModel.mCommerceBaseInfosLiveData.value?.guest_order_enabled!! && !GBApiUserManager.instance().isLoggedIn

        if (shouldDisplayCheckbox) {
            mViewModel.mIsCreateAccountActive.observe(context as LifecycleOwner, Observer {
                if (it != null) saveCardCheckbox.visibility = if (it) View.VISIBLE else View.GONE
            })
        }

        val spaceMedium = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        // The cast holds because the checkbox was added to the LinearLayout extra container in the
        // constructor.
        val checkboxLayoutParams = saveCardCheckbox.layoutParams as LinearLayout.LayoutParams
        checkboxLayoutParams.topMargin = spaceMedium
        saveCardCheckbox.layoutParams = checkboxLayoutParams

        modifyButton.styleButtonWithLevel(2,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        modifyButton.setText(Languages.getModify())

        // Each emission prefers the view model's default customer source and falls back to the app
        // user's stored stripe data. The resolved source is then passed to updateCreditCardView.
        mViewModel.mStripeData.observe(context as LifecycleOwner, Observer {
            val defaultSource = mViewModel.mStripeData.value?.defaultCustomerSource ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            updateCreditCardView(defaultSource)
        })

        // A scanned card is copied into the input fields, whose listener then reports it to the
        // view model like a typed card.
        mViewModel.mScannedCreditCard.observe(context as LifecycleOwner, Observer {
            inputCard.fillCreditCardFromScan(it)
        })
    }

    /**
     * The super call sets the default title. In saved-card mode this override replaces it with the
     * card summary, so the summary survives a later setContent.
     */
    override fun setContent(id: String, titleText: String, titleTextStyle: String?, hintText: String?) {
        super.setContent(id, titleText, titleTextStyle, hintText)
        if (!mDisplayCardFields) {
            val customerSource = mViewModel.mStripeData.value?.defaultCustomerSource ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            if (customerSource != null) {
                val title = Languages.getCommerceCheckoutCreditCard() + " " + CreditCardFormatter.getOneLineCardInfo(customerSource.card)
                titleTextView.text = title
            }
        }
    }

    /**
     * A non-null source with a card switches to saved-card mode. In that mode the icon and input
     * area are hidden and the modify button is shown. The title is allowed two lines and is laid
     * out before the button. Anything else restores input mode, with the icon back in place and a
     * one-line title. In input mode the input area reopens only if the row is selected. addRule
     * with the same verb overwrites the earlier anchor, so repeated switches do not pile up rules.
     */
    private fun updateCreditCardView(customerSource: GBCustomerSource?) {
        if (customerSource != null && customerSource.card != null) {
            modifyButton.visibility = View.VISIBLE
            iconImageView.visibility = View.GONE
            uiParams?.hasIcon = false
            extraContainer.visibility = View.GONE
            var headerViewData = Languages.getCommerceCheckoutCreditCard() + " " + CreditCardFormatter.getOneLineCardInfo(customerSource.card)
            titleTextView.text = headerViewData
            mDisplayCardFields = false
            val textContainerParams = textViewContainer.layoutParams as RelativeLayout.LayoutParams
            textContainerParams.addRule(RelativeLayout.START_OF, modifyButton.id)
            textViewContainer.layoutParams = textContainerParams
            titleTextView.maxLines = 2
            // The reference comparison pushes the source to the view model only when it is a
            // different object. Observer emissions with the already-stored source therefore do not
            // re-update the payment card.
            if (mViewModel.mPaymentMethodLiveData.value?.customerSource !== customerSource) mViewModel.updatePaymentCard(customerSource)
        } else {
            modifyButton.visibility = View.GONE
            iconImageView.visibility = View.VISIBLE
            uiParams?.hasIcon = true
            val textContainerParams = textViewContainer.layoutParams as RelativeLayout.LayoutParams
            textContainerParams.addRule(RelativeLayout.START_OF, iconImageView.id)
            textViewContainer.layoutParams = textContainerParams
            titleTextView.maxLines = 1
            // An unselected row keeps the input area at whatever visibility it already had, so
            // switching back to input mode never expands a collapsed row.
            if (isSelected) extraContainer.visibility = View.VISIBLE
            mDisplayCardFields = true
        }
    }

    /**
     * A call with the current state does nothing. In saved-card mode only the base selection
     * change runs, and the input area stays hidden.
     */
    override fun changeSelectState(isSelected: Boolean) {
        if (isSelected != this.isSelected) {
            super.changeSelectState(isSelected)
            if (mDisplayCardFields) {
                if (isSelected) {
                    val parentView = parent
                    if (parentView is ViewGroup) {
                        // Only expansion is animated, and only when the parent is a ViewGroup;
                        // collapsing hides the area at once.
                        TransitionManager.beginDelayedTransition(parentView)
                    }
                    extraContainer.visibility = View.VISIBLE
                }
                else {
                    extraContainer.visibility = View.GONE
                }
            }
        }
    }

}
