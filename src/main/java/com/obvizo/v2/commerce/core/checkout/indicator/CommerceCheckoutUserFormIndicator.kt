/*
 * Shows a checkout user form as a single recycler cell, backed by the order LiveData. initCell
 * sets up the form for its section id. On the first pre-draw pass it subscribes to the container's
 * different-shipping flag, which shows or hides billingFormContainer with a transition.
 * refreshCell registers one observer on the view model's ready-to-pay state. When that state
 * reports an invalid form, the list scrolls so the failing field is brought into view and its
 * error is displayed.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutUserFormIndicator(data: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceCheckoutUserFormContainer, LiveData<GBOrder>, CommonListCellBaseUIParameters>(data) {

	private var obsReadyToPayState: Observer<ReadyToPayState>? = null

	/**
	 * The context is force-unwrapped, so a null context throws here.
	 */
	override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutUserFormContainer = CommerceCheckoutUserFormContainer(context!!)

	override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, uiParameters: CommonListCellBaseUIParameters?) {
		holder?.view?.initUI(uiParameters?.mSectionId)
		holder?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			override fun onPreDraw(): Boolean {

				// The listener removes itself first, so the different-shipping observer is
				// attached once rather than on every frame.
				holder.view.viewTreeObserver.removeOnPreDrawListener(this)

				holder?.view?.setObserverOnIsDifferentShipping { isDifferentShipping ->
					onPreDrawDifferentShipping(holder, isDifferentShipping)
				}
				// Returning true lets the current draw go ahead.
				return true
			}
		})
	}

	/*
	 * Observes the checkout ready-to-pay state once and scrolls to the first invalid field of the concerned form
	 */
	override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>?, indicatorParameters: CommonListCellBaseUIParameters?, gIndex: Int, mIndex: Int) {
		// The field stops repeat registration when refreshCell runs again, so the holder and
		// gIndex captured here stay those of the first call.
		if (obsReadyToPayState == null) {
			val vm: CommerceCheckoutViewModel? = holder?.view?.mViewModel
			obsReadyToPayState = Observer<ReadyToPayState> {
				handleReadyToPayState(holder, vm, gIndex, it)
			}
			// The view's context is cast to LifecycleOwner, which the observer is tied to; a
			// context that is not one throws.
			vm?.mReadyToPayStateLive?.observe(holder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
		}
	}

	private fun handleReadyToPayState(holder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, vm: CommerceCheckoutViewModel?, gIndex: Int, it: ReadyToPayState?) {
		when (it) {
			// Signup and billing failures both target billingForm. The offset is the form's top
			// plus the failing field's offset inside it, negated to move the item upward. For
			// example, top 120 and field offset 80 give -200. Nothing scrolls unless a field with
			// an error is found.
			ReadyToPayState.SIGNUP_FORM_NOT_VALID, ReadyToPayState.INVALID_BILLING_ADDRESS -> {
				val view = holder?.view?.billingForm
				vm?.viewListContainer?.let { viewList ->
					var scrollPosition = view!!.top

					view.getFieldViewWithError()?.let {
						scrollPosition += UiUtils.calculateTopOffsetChildToParent(it, view)
						((viewList as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(gIndex, -scrollPosition)

						view.displayFieldError()
					}
				}
			}
			// This branch scrolls and calls displayFieldError even when no shipping field reports
			// an error, using only billingFormContainer's top.
			ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
				val view = holder?.view?.billingFormContainer
				vm?.viewListContainer?.let { viewList ->
					var scrollPosition = view!!.top

					holder?.view?.shippingForm?.getFieldViewWithError()?.let {
						scrollPosition += UiUtils.calculateTopOffsetChildToParent(it, holder?.view?.shippingForm)
					}

					((viewList as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(gIndex, -scrollPosition)

					holder?.view?.shippingForm?.displayFieldError()
				}
			}
			else -> {}
		}
	}

	private fun onPreDrawDifferentShipping(holder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, isDifferentShipping: Boolean?) {
		// A null flag is ignored.
		isDifferentShipping ?: return

		// The toggle is set to match the flag before visibility is handled.
		holder?.view?.shippingToggle?.toggleSwitch?.isChecked = isDifferentShipping

		if (isDifferentShipping) {
			val needToDisplay = holder?.view?.billingFormContainer?.visibility != View.VISIBLE

			// An already visible container returns early, so focus and the transition are not
			// repeated.
			if (!needToDisplay)
				return

			holder?.view?.billingFormContainer?.visibility = View.VISIBLE

			// Give focus to the first field of the shipping form
			holder?.view?.shippingForm?.firstNameField?.editTextContainer?.askFocus()

			TransitionManager.beginDelayedTransition(holder?.view?.viewContainer as ViewGroup)
		} else if (!isDifferentShipping) {

			val needToHide = holder?.view?.billingFormContainer?.visibility != View.GONE

			// An already hidden container returns early in the same way.
			if (!needToHide)
				return

			holder?.view?.billingFormContainer?.visibility = View.GONE

			TransitionManager.beginDelayedTransition(holder?.view?.viewContainer as ViewGroup)
		}
	}

	override fun getUIParameters(uiParameters: String?): CommonListCellBaseUIParameters {
		// Builds parameters from the raw string; their mSectionId is what initCell passes to
		// initUI.
		return CommonListCellBaseUIParameters().generateParameters(uiParameters)
	}

	/**
	 * Returns false, reporting that this cell's view may not be reused.
	 */
	override fun isViewAllowedReuse(): Boolean = false

	companion object

}
