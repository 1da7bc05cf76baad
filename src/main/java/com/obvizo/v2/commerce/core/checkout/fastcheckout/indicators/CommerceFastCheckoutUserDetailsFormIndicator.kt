/*
 * Renders the user details form cell, showing the email field unless the commerce infos explicitly
 * set guest_order_enabled to false. On its first refresh it registers one observer on the view
 * model's ready-to-pay state. When that state reports an invalid user details or signup form, the
 * observer scrolls the list so the first field with an error comes into view. It then asks the
 * view to display that error. The cell also returns false from isViewAllowedReuse.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceFastCheckoutUserDetailsFormIndicator(data: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(data) {

    /**
     * Set once on the first refresh; being non-null afterwards stops later refreshes from
     * registering a second observer.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutUserDetailsFormView = CommerceFastCheckoutUserDetailsFormView(context)

    override fun initCell(
        holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
        uiParameters: CommonListCellBaseUIParameters?
    ) {
        holder?.view?.initUI(uiParameters?.mSectionId)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun refreshCell(
        holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommonListCellBaseUIParameters?,
        position: Int,
        objectSize: Int
    ) {
        //Hide the email field if the commerce infos have guest_order_enabled to false
        //otherwise the field should be visible
        if (CommerceRepository.getInstance().commerceInfos.value?.guest_order_enabled == false) {
            holder?.view?.emailField?.visibility = View.GONE
        } else {
            // Also reached when the commerce infos or the flag are still null, since null never
            // equals false.
            holder?.view?.emailField?.visibility = View.VISIBLE
        }

        // Scroll to the first invalid field and display its error when the user details form is not valid
        if (obsReadyToPayState == null) {
            val viewModel = holder?.view?.mViewModel as? FastCheckoutViewModel
            // The lambda captures the holder and position from this first refresh, so the scroll
            // targets that cell's position even after later refreshes.
            obsReadyToPayState = Observer {
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_USER_DETAILS_FORM || it == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID) {
                    val view = holder?.view
                    viewModel?.viewListContainer?.let { recyclerView ->
                        val topViewPosition = view!!.top
                        val fieldView = view.getFieldViewWithError()
                        // If no field reports an error, neither the scroll nor the error display
                        // happens.
                        fieldView?.let {
                            val topPadding = UiUtils.calculateTopOffsetChildToParent(fieldView, view)
                            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -(topViewPosition + topPadding))
                            view.displayFieldError()
                        }
                    }
                }
            }
            viewModel?.mReadyToPayStateLive?.observe(holder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun isViewAllowedReuse(): Boolean = false
}
