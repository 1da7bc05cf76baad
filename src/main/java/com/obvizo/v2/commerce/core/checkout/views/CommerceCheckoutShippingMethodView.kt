/*
 * Shows the order's shipping methods as a radio group during checkout, or an outlined empty-state
 * message when there are none. Each constructor inflates the layout, binds the child views and
 * creates a GBRadioGroupHandler over the buttons container, with this view as its listener. initUI
 * applies the section's design settings, and updateContent fills the group from a GBOrder. The
 * group is rebuilt only when the order's shipping method IDs change, and the selection is synced
 * afterwards. User choices come back through onSelectionChange and are forwarded to mViewModel.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Implements RadioGroupListener so the handler can report selection changes back to this view
 * through onSelectionChange.
 */
class CommerceCheckoutShippingMethodView : CommerceCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {

    lateinit var viewContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var buttonsContainer: LinearLayout
    lateinit var emptyContainer: GBFrameLayout
    lateinit var emptyMessageTextView: GBTextView

    /**
     * Owns the radio buttons placed in buttonsContainer, tracks the current selection and keeps
     * the ID list last passed to setListData, which is what isNewDataEquals compares against.
     */
    lateinit var radioGroupHandler: GBRadioGroupHandler

    /**
     * All three constructors run the same inflation and binding, so a change to one must be
     * repeated in the other two.
     */
    constructor(context: Context) : super(context) {
        // Inflate the layout
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the findViewById calls below can find them.
        inflater.inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonsContainer = findViewById(R.id.view_rd_btn_container) as LinearLayout
        // The handler manages the buttons inside buttonsContainer and calls back into this view,
        // so it must be created after that container is bound.
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Inflate the layout
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonsContainer = findViewById(R.id.view_rd_btn_container) as LinearLayout
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflate the layout
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonsContainer = findViewById(R.id.view_rd_btn_container) as LinearLayout
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    /**
     * Styles the parts that don't depend on the order: RTL direction, background, the
     * empty-message font and the empty box border.
     */
    public override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        // Stackview RTL
        viewContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))

        //Empty container
        emptyContainer.setIsRtl(true)

        // BG color
        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                        sectionID,
                        DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                        sectionID,
                        DesignSettings.DesignType.COMMERCE_BAG)))

        // Empty message
        val emptyMessageGbFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionID,
                DesignSettings.DesignType.COMMERCE_BAG)
        emptyMessageTextView.setGBSettingsFont(emptyMessageGbFont)
        // Stroke-only shape with a 1dp border in the option border colour, so the empty-state box
        // is outlined rather than filled.
        val dr = ShapeDrawable()
        dr.paint.style = Paint.Style.STROKE
        dr.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        dr.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID,
                    DesignSettings.DesignType.COMMERCE_BAG)
        emptyContainer.background = dr
    }

    /**
     * A null order only clears the buttons and leaves the empty container as it was. An order with
     * methods shows the radio list. Otherwise an empty message is shown, chosen by whether a
     * shipping address exists.
     */
    fun updateContent(order: GBOrder?) {
        // Subtitle
        val subtitleFont = if(GBApiUserManager.instance().isLoggedIn) {
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
            } else {
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
            }
        titleTextView.setGBSettingsFont(subtitleFont)
        titleTextView.text = Languages.getCommerceCheckoutShippingSubtitle()

        // Add shipping methods
        if(order != null) {
            // List of shipping methods
            if(order.hasShippingMethods()) {
                emptyContainer.visibility = View.GONE

                // Buttons are rebuilt only when the ID list differs from the stored one. For
                // example, [a, b] followed by [a, b] keeps the existing buttons and selection,
                // while [a, c] resets them and builds new ones.
                if(!radioGroupHandler.isNewDataEquals(order.listShippingMethodIDS)){
                    radioGroupHandler.reset()

                    // Design
                    val titleGbFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)
                    // Option titles use one colour normally and another when their button is
                    // selected. The option text below gets the same treatment.
                    titleGbFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG))
                    titleGbFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG))

                    val subtitleGbFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG)
                    subtitleGbFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG))
                    subtitleGbFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG))

                    // One UIParams is shared by every button built in this pass. The !! throws if
                    // mSectionID is still null, so the section ID must be set before methods are
                    // shown.
                    val uiParams = CommerceCheckoutRadioButtonView.UIParams(
                            mSectionID!!,
                            titleGbFont,
                            subtitleGbFont,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                                    mSectionID,
                                    DesignSettings.DesignType.COMMERCE_BAG),
                            Color.parseColor("#E0E0E0"),
                            Settings.getGbsettingsSectionsIsrtl(mSectionID))

                    // Create RadioButton
                    for (shippingMethod in order.availableShippingMethods) {
                        // Each available shipping method becomes one radio button, in the order's
                        // list order, and its ID is what the handler selects by.
                        val radioButton = CommerceCheckoutRadioButtonView(context)
                        radioButton.initUI(radioGroupHandler, uiParams)
                        // The view's tag carries the method's shippingType. setContent receives
                        // the ID, the title with price and the description with delivery, with
                        // null as the last argument.
                        radioButton.tag = shippingMethod.shippingType
                        radioButton.setContent(
                                shippingMethod.id,
                                shippingMethod.titleWithPrice,
                                shippingMethod.descriptionWithDelivery,
                                null)

                        radioGroupHandler.addRadioButton(radioButton)
                    }

                    // Stored after the buttons are added, so the next updateContent can tell
                    // whether the list has changed.
                    radioGroupHandler.setListData(order.listShippingMethodIDS)
                }

                // Fill in selected order shippingMethodId or select first item if needed
                if(Utils.isStringNonNull(order.shippingMethodId)) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)

                } else if(radioGroupHandler.currentSelection == null) {
                    radioGroupHandler.selectRadioButtonById(order.listShippingMethodIDS[0])
                }
            } else {
                // Empty
                radioGroupHandler.reset()

                emptyContainer.visibility = View.VISIBLE
                // No address means the user hasn't filled one in yet. With an address, the empty
                // list means no method is available for it.
                emptyMessageTextView.text = if(order.shippingAddress == null) {
                    // No address yet
                    Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
                } else {
                    // No result for this address
                    Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
                }
            }
        } else {
            // Drops all buttons and the selection when there is no order.
            radioGroupHandler.reset()
        }
    }

    /**
     * A null selection is ignored. The view model is called only when the chosen ID differs from
     * the order's current shipping method ID, so selecting the method the order already has, as
     * updateContent does, doesn't send a redundant change. Nothing happens while mViewModel is
     * null.
     */
    override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
        if (rbi != null && rbi.getRadioButtonID() != mViewModel?.getOrderShippingMethodId()) {
            mViewModel?.changeShippingMethodSelection(rbi.getRadioButtonID())
        }
    }
}
