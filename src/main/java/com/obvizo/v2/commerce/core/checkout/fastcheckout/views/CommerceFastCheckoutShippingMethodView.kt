/*
 * Lists the shipping methods of an order as radio buttons, keeping only those whose type matches
 * the view model's selected shipping type. `initUI` reads the section's design settings once and
 * stores them in `uiParams`, which `updateShippingMethods` later applies to each new button.
 * `updateContent` rebuilds the buttons only when the filtered method ids change, then syncs the
 * selection with the order. When no method fits, a bordered placeholder says either that the
 * address is missing or that nothing is available. A user's pick flows back through
 * `onSelectionChange` to the view model.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutShippingMethodView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CommerceFastCheckoutBaseView(context, attrs, defStyle), GBRadioGroupHandler.RadioGroupListener {

    lateinit var viewContainer : GBLinearLayout
    lateinit var emptyContainer : GBFrameLayout
    lateinit var emptyMessageTextView : GBTextView
    lateinit var titleTextView : GBTextView
    /**
     * Set by `initUI`; buttons built while this is still null are added without styling.
     */
    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null
    lateinit var radioGroupHandler : GBRadioGroupHandler

    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        titleTextView = findViewById(R.id.view_tv_title)
        val container = findViewById<ViewGroup>(R.id.view_rd_btn_container)
        // The handler manages the buttons placed in this container and reports selection changes
        // back to this view.
        radioGroupHandler = GBRadioGroupHandler(container)
        radioGroupHandler.setRadioGroupListener(this)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        viewContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        emptyContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        val backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType)
        val backgroundOpacity = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)
        // The list background is the configured color with the configured opacity applied.
        setBackgroundColor(UiUtils.addOpacity(backgroundColor, backgroundOpacity))

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, designType)
        titleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType);
        titleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType);
        val contentFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType)
        contentFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, designType);
        contentFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionID, designType);
        // Built once here and shared by every button that `updateShippingMethods` creates.
        uiParams = CommerceCheckoutRadioButtonView.UIParams(
            mSectionID!!,
            titleFont,
            contentFont,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, designType) ,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, designType),
            Color.parseColor("#E0E0E0"),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
        )

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType))

        // The placeholder gets a 1dp outline drawn in the option border color.
        val shape = ShapeDrawable()
        shape.paint.style = Paint.Style.STROKE;
        shape.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        shape.paint.color =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)
        emptyContainer.background = shape
    }

    fun updateContent(order : GBOrder?){

        val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)

        titleTextView.setGBSettingsFont(font)
        titleTextView.text = Languages.getCommerceCheckoutShippingSubtitle()

        if (order != null) {
            val shippingType = (mViewModel as? FastCheckoutViewModel)?.mShippingTypeSelected?.value
            // Only methods of the currently selected shipping type are considered; a null type is
            // passed on as is.
            val availableSippingMethods: List<GBShippingMethod>? = order.getShippingMethodsWithShippingType(shippingType)
            if (!availableSippingMethods.isNullOrEmpty()) {
                emptyContainer.visibility = View.GONE

                //Get a list to compare with old values to see if we need to refresh the radiobuttons
                var methodsIds: MutableList<String> = ArrayList(availableSippingMethods.size)
                for (shippingMethod in availableSippingMethods) {
                    methodsIds.add(shippingMethod.id)
                }

                // Rebuilding happens only when the id list differs from the last one stored by
                // `setListData`. For example, if the ids were [A, B] and are still [A, B], the
                // existing buttons and their selection are kept; if they become [A, B, C],
                // everything is rebuilt.
                if (!radioGroupHandler.isNewDataEquals(methodsIds)) {
                    radioGroupHandler.reset()
                    updateShippingMethods(order)
                }

                // The method stored on the order takes precedence; otherwise the first filtered
                // method is chosen, but only when no button is selected yet.
                if (Utils.isStringNonNull(order.getShippingMethodId())) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
                } else if (radioGroupHandler.currentSelection == null) {
                    // no shipping method on the order and nothing selected yet:
                    // we select the first one
                    if(order.listShippingMethodIDS.isNotEmpty()) {
                        radioGroupHandler.selectRadioButtonById(availableSippingMethods[0].id)
                    }
                }

            } else {
                radioGroupHandler.reset()
                // Unlike `updateShippingMethods`, the "unfilled" text here depends only on the
                // missing shipping address, whatever the shipping type.
                showEmptyMessageContainer(true, order.shippingAddress == null)
            }
        } else {
            // With no order, the buttons are cleared while the placeholder keeps its current
            // visibility.
            radioGroupHandler.reset()
        }
    }

    /**
     * Recreates every button from `availableShippingMethods`, keeping only those whose type equals
     * the view model's selected type.
     */
    fun updateShippingMethods(order : GBOrder){

        radioGroupHandler.reset()

        val addedMethodIds = ArrayList<String>()
        order.availableShippingMethods.forEach {
            val selectedShippingType = (mViewModel as? FastCheckoutViewModel)?.mShippingTypeSelected?.value
            if(selectedShippingType == it.shippingType) {
                val radioButton = CommerceCheckoutRadioButtonView(context)
                uiParams?.let { it1 -> radioButton.initUI(radioGroupHandler, it1) }
                // Each button is tagged with its shipping type, and its id is the method id, which
                // `selectRadioButtonById` and `onSelectionChange` rely on.
                radioButton.tag = it.shippingType
                radioButton.setContent(it.id, it.getTitleWithPrice(), it.getDescriptionWithDelivery(), null)
                radioGroupHandler.addRadioButton(radioButton)
                addedMethodIds.add(it.id)
            }
        }

        // Stores the ids just added, which the next `isNewDataEquals` check in `updateContent`
        // compares against.
        radioGroupHandler.setListData(addedMethodIds)

        // If the radiogroup has no shipping methods, we display a placeholder
        val unavailable = radioGroupHandler.listRadioButtons.isEmpty()
        val noAddressFilled = order.shippingAddress == null
        val selectedShippingType = (mViewModel as? FastCheckoutViewModel)?.mShippingTypeSelected?.value
        // Pickup needs no address. With zero buttons and no address, PICKUP shows the
        // "unavailable" text, while any other type shows the "unfilled" text.
        val shippingTypeWithoutAddress = noAddressFilled && selectedShippingType != GBShippingMethod.ShippingType.PICKUP
        showEmptyMessageContainer(unavailable, shippingTypeWithoutAddress)
    }

    private fun showEmptyMessageContainer(show : Boolean, noAddressFilled : Boolean){
        if(show){
            emptyContainer.visibility = View.VISIBLE
            emptyMessageTextView.text = if(noAddressFilled){
                Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
            }
            else{
                Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
            }
        }
        else{
            emptyContainer.visibility = View.GONE
        }
    }

    override fun onSelectionChange(button: GBRadioGroupHandler.RadioButtonInterface?) {
        button?.let { button ->
            val viewModel = mViewModel as? FastCheckoutViewModel
            // The change is forwarded only when the id differs from the order's current method, so
            // reporting the order's own method again does not issue another change.
            if (button.getRadioButtonID() != viewModel?.getOrderShippingMethodId()) {
                viewModel?.changeShippingMethodSelection(button.getRadioButtonID())
            }
        }
    }
}
