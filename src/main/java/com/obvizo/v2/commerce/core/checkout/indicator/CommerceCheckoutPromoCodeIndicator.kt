/*
 * Shows the checkout cell where the buyer types a promo code and sends it to the checkout view
 * model. initCell has to run first: it fetches the view model from the hosting activity's store
 * under the section ID, then styles the view and pads it. refreshCell then connects the view's
 * apply callback to onApplyPromoCodeClick, which calls applyCoupon on that stored model. All
 * colors, fonts, the apply button style and the right-to-left flag come from design and section
 * settings, read once when UIParams is built.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutPromoCodeIndicator(data: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutPromoteCodeContainer,
    LiveData<GBOrder>,
    CommerceCheckoutPromoCodeIndicator.UIParams>(data) {

    /**
     * Assigned in initCell. Calling onApplyPromoCodeClick before that throws, because the lateinit
     * property is still uninitialized.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    override fun getViewCell(context: Context, group: ViewGroup?): CommerceCheckoutPromoteCodeContainer {
        return CommerceCheckoutPromoteCodeContainer(context)
    }

    override fun getUIParameters(sectionId: String?): UIParams? {
        return UIParams(sectionId!!)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?, params: UIParams?) {
        // The model is stored in the activity under the section ID as key, so every cell of the
        // same section in that activity gets the same view model instance. The context must be a
        // FragmentActivity, or the cast throws.
        mViewModel = ViewModelProviders.of((holder?.view?.context as FragmentActivity))
                .get(params?.sectionId!!, CommerceCheckoutViewModel::class.java)
        holder?.view?.initUI(params.uiParams)

        // The same side-margin dimension is used as padding on all four sides, not only left and
        // right.
        val sideMargin = holder?.view?.resources?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        holder?.view?.setPadding(sideMargin!!, sideMargin, sideMargin, sideMargin)

    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             params: UIParams?,
                             index: Int,
                             total: Int) {

        // Reassigned on each bind, so apply clicks always reach mViewModel as last set by
        // initCell.
        holder?.view?.onApplyClickListener = { promoCode -> onApplyPromoCodeClick(promoCode) }
    }

    fun onApplyPromoCodeClick(promoCode: String) {
        mViewModel.applyCoupon(promoCode)
    }

    /**
     * Built once per section, and every design value is read with the COMMERCE_BAG design type.
     */
    class UIParams(sectionId: String) : BaseUIParameters() {

        val sectionId: String
        val uiParams: CommerceCheckoutPromoteCodeContainer.UIParams

        init {
            this.sectionId = sectionId

            val type = DesignSettings.DesignType.COMMERCE_BAG
            // The infos list background color, with its configured opacity applied, is passed to
            // the container as the toggle color.
            val toggleColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type))

            // The checked color comes from the toggle color setting and the unchecked color from
            // the toggle-selected setting, and they are passed to the container in that order.
            val toggleCheckedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, type)
            val toggleUncheckedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type)
            val txtTextFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type)
            // The promo code text uses the text font's color, while the apply label uses the
            // subtitle font's color.
            val promoteCodeTxtColor = (DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type)).color
            val applyPromoteCodeTxtColor = (DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type)).color
            val txtHintColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, type)
            val buttonStyle: GBSettingsButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, type)
            val rtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
            uiParams = CommerceCheckoutPromoteCodeContainer.UIParams(
                    sectionId,
                    toggleColor,
                    toggleCheckedColor,
                    toggleUncheckedColor,
                    txtTextFont,
                    promoteCodeTxtColor,
                    applyPromoteCodeTxtColor,
                    txtHintColor,
                    buttonStyle,
                    rtl)
        }
    }
}
