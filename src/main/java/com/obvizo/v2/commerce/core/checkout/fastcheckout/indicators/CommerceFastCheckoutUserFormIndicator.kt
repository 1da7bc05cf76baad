/*
 * Provides a list cell that hosts the fast-checkout user form and hides the form's container when
 * the view model's selected shipping type is pickup. When the cell is first set up, a one-shot
 * pre-draw listener links the view's "different shipping" observer to the toggle switch and to the
 * billing form's visibility, and each visibility change is animated. On each refresh, the
 * container's visibility is recomputed. On the first refresh only, an observer is registered on
 * the ready-to-pay state. When that state reports an invalid form or address, the observer scrolls
 * the view model's list to the field in error and asks the form to show the error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutUserFormIndicator(data: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceFastCheckoutUserFormContainer, LiveData<GBOrder>, CommonListCellBaseUIParameters>(data) {

    /**
     * Keeping this field non-null after the first refresh means the ready-to-pay observer is
     * registered only once per indicator. Later refreshes therefore reuse the holder and position
     * captured by that first refresh.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceFastCheckoutUserFormContainer {
        val view = CommerceFastCheckoutUserFormContainer(context)
        return view
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, parameters: CommonListCellBaseUIParameters?) {
        holder?.view?.initUI(parameters?.mSectionId)

        // The cast is nullable, so a missing view or view model leaves the shipping type null.
        // Null differs from PICKUP, so the container stays visible in that case.
        val vm = (holder?.view?.mViewModel as FastCheckoutViewModel?)
        val shippingTypeSelected = vm?.mShippingTypeSelected?.value
        holder?.view?.viewContainer?.visibility = if(shippingTypeSelected != GBShippingMethod.ShippingType.PICKUP) View.VISIBLE else View.GONE
        // The toggle is followed whatever the type, so that the form works once pickup is left.
        holder?.view?.viewTreeObserver?.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself first, so the observer is bound on the first draw
                // only. Returning true lets that draw go ahead.
                holder.view.viewTreeObserver.removeOnPreDrawListener(this)

                holder.view?.setObserverOnIsDifferentShipping { isDifferent ->
                    if(isDifferent != null) {
                        holder.view?.shippingToggle?.toggleSwitch?.isChecked = isDifferent
                        if(isDifferent) {
                            // Visibility is set and a transition started only when the value
                            // actually changes, so repeated emissions of the same value start no
                            // animation.
                            if(holder.view?.billingFormContainer?.visibility != View.VISIBLE) {
                                holder.view?.billingFormContainer?.visibility = View.VISIBLE
                                TransitionManager.beginDelayedTransition(holder.view?.viewContainer as ViewGroup)
                            }
                        }
                        else {
                            if(holder.view?.billingFormContainer?.visibility != View.GONE) {
                                holder.view?.billingFormContainer?.visibility = View.GONE
                                TransitionManager.beginDelayedTransition(holder.view?.viewContainer as ViewGroup)
                            }
                        }
                    }
                }

                return true
            }
        })
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>?, parameters: CommonListCellBaseUIParameters?, position: Int, loadingStatePosition: Int) {

        val vm = (holder?.view?.mViewModel as FastCheckoutViewModel?)
        val shippingTypeSelected = vm?.mShippingTypeSelected?.value
        if(shippingTypeSelected != GBShippingMethod.ShippingType.PICKUP) {
            holder?.view?.viewContainer?.visibility = View.VISIBLE
        }
        else {
            holder?.view?.viewContainer?.visibility = View.GONE
        }

        if(obsReadyToPayState == null) {
            val vm = holder?.view?.mViewModel as FastCheckoutViewModel?
            obsReadyToPayState = Observer { newValue ->
                when (newValue) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID, CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                        val formView = holder?.view?.shippingUserForm

                        // scroll the list to the field in error of the shipping form
                        if (vm?.viewListContainer != null) {
                            // The form's top within the cell, plus the field's offset inside the
                            // form, gives the field's distance from the cell's top. For example, a
                            // form top of 120 and a field offset of 300 give 420. Scrolling with
                            // an offset of -420 then puts that field at the list's top edge.
                            val offsetY = formView?.top!!
                            val fieldWithError = formView?.getFieldViewWithError()
                            // When no field reports an error, this state neither scrolls the list
                            // nor displays an error.
                            if (fieldWithError != null) {
                                val completeOffsetY = offsetY + UiUtils.calculateTopOffsetChildToParent(fieldWithError, formView)

                                val rvChildTop = -completeOffsetY
                                val layoutManager = ((vm.viewListContainer as RecyclerView).layoutManager as LinearLayoutManager)
                                layoutManager.scrollToPositionWithOffset(position, rvChildTop.toInt())

                                formView?.displayFieldError()
                            }
                        }
                    }
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                        var formView = holder?.view?.billingFormContainer

                        // scroll the list to the billing form, or to its field in error
                        if (vm?.viewListContainer != null) {
                            // Unlike the shipping case, this branch scrolls even when no field is
                            // in error. In that case, the billing container's own top is brought
                            // to the list's top.
                            var offsetY = formView?.top!!
                            val fieldWithError = holder?.view?.billingUserForm?.getFieldViewWithError()
                            if (fieldWithError != null) {
                                // The field's offset is measured inside the billing user form and
                                // then added to the billing container's top.
                                offsetY+= UiUtils.calculateTopOffsetChildToParent(fieldWithError, holder?.view?.billingUserForm)
                            }

                            val rvChildTop = -offsetY

                            val layoutManager = ((vm.viewListContainer as RecyclerView).layoutManager as LinearLayoutManager)
                            layoutManager.scrollToPositionWithOffset(position, rvChildTop)
                            holder?.view?.billingUserForm?.displayFieldError()
                        }
                    }
                    else -> {}
                }
            }

            // The view's context must be a LifecycleOwner, otherwise this cast fails. Once
            // registered, the observer receives updates according to that owner's lifecycle.
            vm?.mReadyToPayStateLive?.observe(holder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }

    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        // The UI parameters are generated from the section id, and initCell later passes that id
        // back to the view through initUI.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
