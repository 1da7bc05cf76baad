/*
 * Renders the checkout totals row from a LiveData holding the order. initCell applies the UIParams
 * and a background made from the section's list colour and opacity. refreshCell hands the
 * LiveData's current order and the section id to the view and makes the terms checkbox open
 * CommerceCheckoutTermsOfServiceActivity. getUIParameters fills an anonymous UIParams subclass
 * from the section's checkout design settings and RTL flag. refreshCell needs the LiveData to hold
 * a value and the params to carry a section id, since otherwise its !! throws a
 * NullPointerException.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView.UIParams
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutOrderTextfont
import com.obvizo.v2.data.Settings

class CommerceCheckoutOrderItemsTotalIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutOrderItemsTotalView, LiveData<GBOrder>, CommerceCheckoutOrderItemsTotalView.UIParams>(
        data
    ) {

    override fun getViewCell(context: Context, group: ViewGroup): CommerceCheckoutOrderItemsTotalView {
        return CommerceCheckoutOrderItemsTotalView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView>?,
                          params: UIParams?) {
        // A null holder skips both calls silently, but null params with a holder present throws
        // here.
        holder?.view?.iniUI(params!!)
        // params?.sectionId may pass a null section id to both DesignSettings lookups.
        holder?.view?.setBackgroundColor(UiUtils.addOpacity(getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(params?.sectionId,
            COMMERCE_BAG),
            getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(params?.sectionId,
                    COMMERCE_BAG)))
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             params: UIParams?, i: Int, i1: Int) {
        // The order is read once per refresh rather than observed; an empty LiveData or a missing
        // section id throws.
        holder?.view?.updateContent(objectData.value!!,
                params?.sectionId!!)
        // Setting the listener on every refresh replaces the previous one, so each click starts
        // the activity once, using the clicked view's context.
        holder?.view?.acceptTosCheckbox?.setOnClickListener { view ->
            val context = view.context
            CommerceCheckoutTermsOfServiceActivity.startActivity(context)
        }
    }

    override fun getUIParameters(sectionId: String): UIParams {
        // The init block copies the design values into the new object; sectionId is stored so that
        // initCell and refreshCell can read it back from the params.
        return object : UIParams() {
            init {
                this.sectionId = sectionId
                this.subtitleFont = getGbsettingsSectionsDesignCheckoutOrderSubtitlefont(sectionId,
                        COMMERCE_BAG)
                this.textFont = getGbsettingsSectionsDesignCheckoutOrderTextfont(sectionId,
                        COMMERCE_BAG)
                this.checkoutButtonSettings =
                    getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton(sectionId, COMMERCE_BAG)
                this.separatorColor = getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(
                    sectionId,
                    COMMERCE_BAG
                )
                // The RTL flag comes from Settings, not DesignSettings.
                this.isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

            }
        }
    }
}
