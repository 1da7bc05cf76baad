/*
 * Supplies a recycler cell that holds the checkout signup form view: it builds the view from the
 * context and initializes it with the section id from the parsed UI parameters. Each refresh
 * records the latest view holder and position. The first refresh also attaches one observer to the
 * view model's ready-to-pay state, using the view's context as the lifecycle owner. When that
 * state reports the signup form as not valid, the observer asks the recorded form view to validate
 * its input and scrolls the list container to the recorded position.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutSignupFormIndicator(data: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutSignupFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(data) {

    /**
     * Null until the first refreshCell, and acts as the marker that the observer has already been
     * registered.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    private var currentHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>? = null
    private var currentPosition: Int = 0

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?, params: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(params?.mSectionId)
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutSignupFormView {
        return CommerceCheckoutSignupFormView(context!!)
    }

    override fun getUIParameters(s: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(s)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?, adapter: GBBaseRecyclerAdapter<*>?, params: CommonListCellBaseUIParameters?, position: Int, offset: Int) {

        // The observer is built only once per indicator, so later refreshes do not register
        // duplicates. It reads the view holder and position from the latest refresh.
        this.currentHolder = viewHolder
        this.currentPosition = position
        if(obsReadyToPayState == null) {
            // The view model comes from the view bound at the first refresh and is captured by the
            // observer; later refreshes never replace it.
            val vm = (viewHolder?.view as? CommerceCheckoutSignupFormView)?.mViewModel

            obsReadyToPayState = Observer {
                val viewHolder = currentHolder
                val position = currentPosition
                // Every other ready-to-pay state is ignored, so the form is only validated and
                // scrolled to for SIGNUP_FORM_NOT_VALID.
                if(it == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID) {
                    (viewHolder?.view as? CommerceCheckoutSignupFormView)?.validateInputData(null)
                    vm?.viewListContainer?.scrollToPosition(position)
                }
            }
            //When ready state is SIGNUP_FORM_NOT_VALID, we must scroll to this view and check it
            vm?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

}
