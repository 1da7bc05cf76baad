/*
 * Renders the shipping type cell and, on its first refresh, registers one observer on the view
 * model's selected shipping type. That observer keeps the shipping method selection in step with
 * the chosen type. For signed-in users, every change selects the first method of the new type from
 * the order, or an empty id when the order has none. Guests follow extra steps keyed on
 * mPreviousShippingType, the last type the observer handled.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutShippingTypeView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBApiUserManager

class CommerceFastCheckoutShippingTypeIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceFastCheckoutShippingTypeView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        data
    ) {

    private var mObsShippingTypeSelected: Observer<GBShippingMethod.ShippingType?>? = null
    /**
     * Null until the observer has handled its first non-null type; it is written only at the end
     * of a handled change.
     */
    private var mPreviousShippingType: GBShippingMethod.ShippingType? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingTypeView = CommerceFastCheckoutShippingTypeView(context)

    override fun initCell(
        holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?,
        uiParameters: CommonListCellBaseUIParameters?
    ) {
        holder?.view?.initUI(uiParameters?.mSectionId)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun refreshCell(
        holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommonListCellBaseUIParameters?,
        position: Int,
        objectSize: Int
    ) {
        holder?.view?.updateContent(objectData.value)
        val viewModel = holder?.view?.mViewModel as? FastCheckoutViewModel
        if (mObsShippingTypeSelected == null) {
            mObsShippingTypeSelected = Observer {
                // A null type or a missing order is skipped entirely and leaves
                // mPreviousShippingType as it was.
                if (it != null && objectData.value != null) {
                    val shippingMethods = objectData.value!!.getShippingMethodsWithShippingType(it)
                    if (!GBApiUserManager.instance().isLoggedIn) {
                        // Guest flow example: DELIVERY to PICKUP saves the order information and
                        // then selects the first pickup method, while PICKUP to DELIVERY only
                        // resets the selection and chooses no method. Any change that starts from
                        // PICKUP takes this reset path.
                        if (mPreviousShippingType == GBShippingMethod.ShippingType.PICKUP) {
                            viewModel?.resetShippingMethodSelection()
                        } else {
                            if (it == GBShippingMethod.ShippingType.PICKUP) {
                                viewModel?.saveCurrentOrderInformation()
                            }
                            if (shippingMethods != null && shippingMethods.isNotEmpty()) {
                                viewModel?.changeShippingMethodSelection(shippingMethods[0].id)
                            } else {
                                viewModel?.changeShippingMethodSelection("")
                            }
                        }
                    } else if (shippingMethods != null && shippingMethods.isNotEmpty()) {
                        viewModel?.changeShippingMethodSelection(shippingMethods[0].id)
                    } else {
                        viewModel?.changeShippingMethodSelection("")
                    }
                    mPreviousShippingType = it
                }
            }
            // The observer keeps the view model captured at this first refresh; later refreshes
            // only update the displayed content.
            viewModel?.mShippingTypeSelected?.observe(holder?.view?.context as LifecycleOwner, mObsShippingTypeSelected!!)
        }
    }
}
