/*
 * Renders the shipping-type choice of the fast checkout as a group of radio buttons and feeds the
 * user's pick back into the checkout view model. initUI reads section design settings into a
 * shared UIParams, and updateContent uses it to build one button per shipping type of the order.
 * GBRadioGroupHandler owns the buttons and their selection and reports changes back through
 * onSelectionChange. Each button's ID is the shipping type's enum name, so the view model's
 * selected type and the selected button convert into each other by name.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Acts as its own radio-group listener, so selection changes arrive in onSelectionChange below.
 */
class CommerceFastCheckoutShippingTypeView : CommerceFastCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {

    /**
     * Created in the constructor around the inflated button container; every button added,
     * selected or cleared goes through it.
     */
    val radioGroupHandler: GBRadioGroupHandler

    /**
     * Null until initUI runs; buttons built before that get no styling, because
     * generateRadioButton only applies params when they are present.
     */
    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Inflates the layout into this view before looking up the container, so the findViewById that
     * follows can resolve it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_layout, this, true)

        val RDButtonContainer = findViewById<ViewGroup>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(RDButtonContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    /**
     * Must run before updateContent so that uiParams is ready. RTL and background use the
     * sectionID argument, while the fonts and option colours are read through mSectionID after
     * super.initUI.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        findViewById<GBRelativeLayout>(R.id.fastcheckout_shippingtype_container).setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        this.setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, designType)
        ))

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, designType)
        titleFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType))
        // Title and text fonts share the same selected colour, so a chosen option's title and
        // subtitle highlight alike.
        titleFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType))

        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType)
        textFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, designType))
        textFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType))

        uiParams = CommerceCheckoutRadioButtonView.UIParams(
            sectionId = mSectionID!!,
            titleFont = titleFont,
            subtitleFont = textFont,
            borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType),
            backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, designType),
            selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, designType),
            radioButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, designType),
            selectedRadioButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, designType),
            isRtl = Settings.getGbsettingsSectionsIsrtl(sectionID)
        )
    }

    /**
     * A null order, or one without shipping types, clears all buttons. Otherwise the buttons are
     * rebuilt only when the handler reports the available types as changed, so repeated updates
     * with the same data keep the current selection.
     */
    fun updateContent(order: GBOrder?) {
        // Title
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        with(findViewById<GBTextView>(R.id.view_tv_title)) {
            this.setGBSettingsFont(titleFont)
            this.text = Languages.getCommerceCheckoutOrderShipping()
        }

        // ShippingType
        order?.let {
            if (order.hasShippingTypes()) {
                if (!radioGroupHandler.isNewDataEquals(order.availableShippingTypes)) {
                    radioGroupHandler.reset()

                    // An order whose only type is PICKUP shows its option without a radio button.
                    // This writes to the shared uiParams object that every later generated button
                    // reads.
                    if (order.listShippingTypes.size == 1 && order.listShippingTypes[0] == GBShippingMethod.ShippingType.PICKUP) {
                        uiParams?.hasRadioButton = false
                    }

                    // Types for which generateRadioButton returns null (UNKNOWN) are left out, so
                    // the button list can be shorter than listShippingTypes.
                    order.listShippingTypes.forEach { shippingType ->
                        generateRadioButton(context, uiParams, shippingType)?.let { radioButton ->
                            radioGroupHandler.addRadioButton(radioButton)
                        }
                    }

                    // Records the data this set of buttons was built from, for the isNewDataEquals
                    // check on the next update.
                    radioGroupHandler.setListData(order.availableShippingTypes)

                    // Select by default ShippingType if possible
                    val selectedShippingType = (mViewModel as? FastCheckoutViewModel)?.mShippingTypeSelected?.value
                    // Button IDs are enum names, so a stored TRANSPORT reselects the button whose
                    // ID is "TRANSPORT".
                    if (selectedShippingType != null) {
                        radioGroupHandler.selectRadioButtonById(selectedShippingType.name)
                    }
                    // If ShippingType not selected, try to select the first available
                    else if (radioGroupHandler.listRadioButtons.isNotEmpty()) {
                        // With nothing stored, the first built button is selected. Its selection
                        // change then posts that type to the view model.
                        radioGroupHandler.selectRadioButtonById(radioGroupHandler.listRadioButtons[0].getRadioButtonID())
                    }
                }
            } else {
                radioGroupHandler.reset()
            }
        } ?: run {
            radioGroupHandler.reset()
        }
    }

    /**
     * Returns a styled button for the type, or null for UNKNOWN. Only PICKUP adds an extra view
     * that shows the store name and address.
     */
    private fun generateRadioButton(context: Context, params: CommerceCheckoutRadioButtonView.UIParams?, shippingType: GBShippingMethod.ShippingType) : CommerceFastCheckoutRadioButtonView? {
        val radioButton = CommerceFastCheckoutRadioButtonView(context)

        params?.let {
            radioButton.initUI(radioGroupHandler, params)
        }

        // The tag is the type name with a prefix, for example "TYPE_PICKUP".
        radioButton.tag = "TYPE_"+shippingType.name

        var name = ""
        var resID = 0
        when (shippingType) {
            GBShippingMethod.ShippingType.PICKUP -> {
                name = getInStorePickupName()
                resID = R.drawable.ic_shipping_pickup

                // If commerce infos have not loaded yet, the pickup button is built without its
                // address view.
                val commerceInfos = CommerceRepository.getInstance().getCommerceInfos().value
                commerceInfos?.let {
                    val commerceAddress = commerceInfos.commerce_address

                    val sb = StringBuilder()
                    // Builds three lines: "<legal_name> (<free label>)", "<street>", then
                    // "<zipcode> <city>".
                    sb.append("${commerceInfos.legal_name} (${Languages.getCommerceCheckoutFree()})")
                    sb.append("\n")
                    sb.append("${commerceAddress.street}")
                    sb.append("\n")
                    sb.append("${commerceAddress.zipcode} ${commerceAddress.city}")

                    // Add extra view
                    val commerceFastCheckoutPickupExtraView = CommerceFastCheckoutPickupExtraView(context).also {
                        params?.let{ params ->
                            it.initUI(params)
                        }
                        it.pickupDescription.text = sb
                    }
                    radioButton.extraContainer.addView(commerceFastCheckoutPickupExtraView)
                }
            }
            GBShippingMethod.ShippingType.ZIPCODE -> {
                name = Languages.getCommerceCheckoutShippingTypeZipcode()
                resID = R.drawable.ic_shipping_zipcode
            }
            GBShippingMethod.ShippingType.TRANSPORT -> {
                name = Languages.getCommerceCheckoutShippingTypeShipping()
                resID = R.drawable.ic_shipping_transport
            }
            GBShippingMethod.ShippingType.UNKNOWN -> {
                return null
            }
        }

        // The first argument becomes the button ID that selectRadioButtonById and
        // onSelectionChange rely on. The subtitle is passed as an empty string.
        radioButton.setContent(shippingType.name,
            name,
            "",
            null
        )
        radioButton.setIconDrawable(DataManager.getVectorDrawableFromResource(resID))

        return radioButton
    }

    /**
     * Uses the name of the order's first PICKUP shipping method when it is a valid string. It
     * falls back to the localized store-pickup label when the view model, order or list is missing
     * or the name is invalid.
     */
    private fun getInStorePickupName(): String {
        val listPickup = (mViewModel as? FastCheckoutViewModel)?.let { viewModel ->
            viewModel.mOrderLiveData?.let { orderLiveData ->
                orderLiveData.value?.let { order ->
                    order.getShippingMethodsWithShippingType(GBShippingMethod.ShippingType.PICKUP)
                }
            }
        }

        return if (listPickup != null && Utils.isStringValid(listPickup[0].name)) {
            listPickup[0].name!!
        }
        else {
            Languages.getCommerceCheckoutShippingTypeStorePickup()
        }
    }

    /**
     * Maps the selected button's ID back to a ShippingType with GBShippingMethod.getType and posts
     * it to the view model. postValue delivers the value asynchronously on the main thread.
     */
    override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
        (mViewModel as? FastCheckoutViewModel)?.let { viewModel ->
            viewModel.mShippingTypeSelected?.postValue(GBShippingMethod.getType(rbi?.getRadioButtonID()))
        }
    }
}
