/*
 * Builds and refreshes the checkout list cell that holds the mandatory fields required for store
 * pickup, backed by the order LiveData given to the constructor. Each refresh passes the current
 * order to the view, then shows the mandatory container only when the view model's selected
 * shipping type is PICKUP. In that case, the company and VAT fields are shown or hidden from the
 * form validator's base info visibility settings. On the first refresh one ready-to-pay observer
 * is registered. When the mandatory form is reported invalid, it scrolls the list so the first
 * field with an error comes into view and shows that error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutPickupMandatoryFormIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceFastCheckoutPickupMandatoryFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        data
    ) {

    /**
     * The context must be non-null, or the !! throws.
     */
    override fun getViewCell(context: Context?, root: ViewGroup?): CommerceFastCheckoutPickupMandatoryFormView {
        return CommerceFastCheckoutPickupMandatoryFormView(context!!)
    }

    override fun initCell(
        cell: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?,
        parameters: CommonListCellBaseUIParameters?
    ) {
        cell?.view?.initUI(parameters?.mSectionId)

        // The !! requires the cell's view to have a context; the same dimension sets the left,
        // right and negated top padding.
        val sideMargins = cell?.view?.context?.resources!!.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // A negative top padding equal to the side margin pulls the content up by that amount; the
        // bottom padding is zero.
        cell?.view?.setPadding(sideMargins, -sideMargins, sideMargins, 0)
    }

    override fun refreshCell(
        cell: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?,
        adapter: GBBaseRecyclerAdapter<out Any>?,
        parameters: CommonListCellBaseUIParameters?,
        position: Int,
        totalItem: Int
    ) {
        cell?.view?.updateOrder(getObjectData()?.value)

        // The view model must be a FastCheckoutViewModel or null, otherwise the cast throws.
        val viewModel = cell?.view?.mViewModel as FastCheckoutViewModel?
        if (viewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
            displayFields(cell)
        } else
            cell?.view?.mMandatoryContainer?.visibility = View.GONE
        // Created and registered only once per indicator instance, so the cell, view model and
        // position inside the closure stay those of the first refresh.
        if (obsReadyToPayState == null) {
            val viewModel = cell?.view?.mViewModel as FastCheckoutViewModel?
            obsReadyToPayState = Observer { readyToPayState: CommerceCheckoutViewModel.Companion.ReadyToPayState? ->
                run {
                    // Scroll to the first invalid field and show its error
                    if (readyToPayState === CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                        // Without a list container there is nothing to scroll, so the error is not
                        // displayed either.
                        if (cell != null && viewModel?.viewListContainer != null) {
                            val listTop = cell.view.top
                            val fieldWithError = cell.view.getFieldViewWithError()
                            // With no field in error, nothing is scrolled and no error is
                            // displayed.
                            if (fieldWithError != null) {
                                // The cell's top within the list is added to the field's offset
                                // from UiUtils inside the cell, for example 120 + 80 = 200; the
                                // negated value -200 puts the cell's top 200 px above the list's
                                // top edge.
                                val topOffset =
                                    listTop + UiUtils.calculateTopOffsetChildToParent(
                                        fieldWithError, cell.view
                                    )
                                (viewModel.viewListContainer!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                    position, -topOffset
                                )

                                cell.view.displayFieldError()
                            }
                        }
                    }
                }
            }
            // The cell's context must be a LifecycleOwner, or the cast throws.
            viewModel?.mReadyToPayStateLive?.observe(cell!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }

    }

    /**
     * Builds the shared list-cell parameters whose mSectionId reaches initCell.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)

    /**
     * Only called when the shipping type is PICKUP; shows the mandatory container, then sets the
     * visibility of each optional field on its own.
     */
    fun displayFields(cell: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?) {


        cell?.view?.mMandatoryContainer?.visibility = View.VISIBLE
        // Any value other than HIDDEN shows the company field, including the case where the base
        // info LiveData is still empty.
        if (CommerceFormValidator.mCommerceBaseInfosLiveData.value?.company_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) cell?.view?.mCompanyMandatoryTextField?.visibility =
            View.VISIBLE
        else
            cell?.view?.mCompanyMandatoryTextField?.visibility = View.GONE

        val mVatMandatoryTextViewField = cell?.view?.mVatMandatoryTextField

        // The VAT field follows the same rule, so an empty base info LiveData also leaves it
        // visible.
        if (CommerceFormValidator.mCommerceBaseInfosLiveData.value?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {

            mVatMandatoryTextViewField?.visibility = View.VISIBLE
        } else {
            mVatMandatoryTextViewField?.visibility = View.GONE
        }
    }


    /**
     * Stays null until the first refresh, then stays set, which stops any later observer
     * registration.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

}
