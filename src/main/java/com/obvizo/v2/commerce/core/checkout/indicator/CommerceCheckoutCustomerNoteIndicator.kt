/*
 * Supplies the checkout list cell for the customer note, building a fresh
 * CommerceCheckoutCustomerNoteContainer and setting it up from per-section UI parameters. On the
 * first refresh, it registers an observer on the view model's ready-to-pay state. When that state
 * reports an invalid note, the observer scrolls the list so the field in error comes into view and
 * then shows the error. The observer keeps the holder, model and position from the refresh that
 * created it.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutCustomerNoteIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutCustomerNoteContainer, LiveData<GBOrder>, CommerceCheckoutCustomerNoteContainer.UIParams>(
        data
    ) {

    // ---------------------------------- Data
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutCustomerNoteContainer {
        return CommerceCheckoutCustomerNoteContainer(context)
    }

    override fun initCell(
        holder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        parameters: CommerceCheckoutCustomerNoteContainer.UIParams?
    ) {
        // parameters is asserted non-null, so a missing parameter object throws here.
        holder?.view?.initUI(parameters!!)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        parameters: CommerceCheckoutCustomerNoteContainer.UIParams?,
        position: Int,
        previousItemPosition: Int
    ) {
        if (obsReadyToPayState == null) {
            val model = holder?.view?.mViewModel
            obsReadyToPayState = Observer { state ->
                if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.CUSTOMER_NOTE_NOT_VALID && model?.viewListContainer != null) {
                    // The offset is the cell's top within the list plus the error field's offset
                    // inside the cell; e.g. a top of 300 and a field 40 below the cell top give
                    // 340, passed to the layout manager as -340.
                    var deltaOffset = 0
                    deltaOffset += holder?.view?.top!!
                    val view = holder?.view?.getFieldViewWithError()
                    // With no field in error, nothing is scrolled and no error is shown.
                    view?.let {
                        // The list's layout manager has to be a LinearLayoutManager, or the cast
                        // below throws.
                        deltaOffset += UiUtils.calculateTopOffsetChildToParent(it, holder!!.view)
                        (model?.viewListContainer!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            position,
                            -deltaOffset
                        )
                        holder.view?.displayFieldError()
                    }
                }
            }

            // The cell's context is used as lifecycle owner, so it has to be a LifecycleOwner; if
            // the cell has no view model, nothing is observed.
            model?.mReadyToPayStateLive?.observe(holder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommerceCheckoutCustomerNoteContainer.UIParams {
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        // Title and placeholder share the subtitle font and the hint colour of the COMMERCE_BAG
        // design, and sectionId must be non-null.
        return CommerceCheckoutCustomerNoteContainer.UIParams(
            sectionId!!,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType),
            Languages.getCommerceCheckoutCustomerNoteTitle(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, designType),
            Languages.getCommerceCheckoutCustomerNotePlaceholder(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, designType),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
        )
    }

    /**
     * Returning false reports that this cell's view is not to be reused.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
