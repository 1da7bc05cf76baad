/*
 * Renders the fast-checkout address cell of a recycler list from a LiveData order, switching
 * between a shipping-only layout and one with a separate billing address. The indicator keeps the
 * billing toggle state itself and reapplies it on every refresh, so the toggle survives cell
 * rebinds. refreshCell wires the toggle, then shows or hides the mandatory company and VAT fields
 * for whichever form is active. On first refresh it also registers one observer on the view
 * model's ready-to-pay state, which scrolls the list to the first invalid mandatory field.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.transition.TransitionManager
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
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBAppUser

/**
 * One indicator drives one cell; the order LiveData passed in becomes objectData, which the
 * refresh and mandatory-field methods read each time rather than caching.
 */
class CommerceFastCheckoutUserDetailsAddressIndicator(data: LiveData<GBOrder>?, private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener) : GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsAddressView, LiveData<GBOrder>?, CommonListCellBaseUIParameters?>(data) {

    /**
     * Lives on the indicator, not the view, so a recycled or rebound view gets the right toggle
     * and billing visibility back in refreshCell.
     */
    private var isDifferentBillingAddress = false
    /**
     * Stays null until the first non-pickup refresh; the null check in refreshCell keeps later
     * refreshes from adding more observers.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    fun setDifferentBillingAddress(differentBillingAddress: Boolean) {
        isDifferentBillingAddress = differentBillingAddress
    }

    override fun getViewCell(context: Context?, group: ViewGroup?): CommerceFastCheckoutUserDetailsAddressView {
        return CommerceFastCheckoutUserDetailsAddressView(context!!)
    }

    /**
     * The section id passed to initUI comes from the parameters built by getUIParameters for this
     * cell.
     */
    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?, parameters: CommonListCellBaseUIParameters?) {
        holder?.view?.onModifyClickListener = onModifyClickListener
        holder?.view?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?, adapter: GBBaseRecyclerAdapter<*>?, parameters: CommonListCellBaseUIParameters?, position: Int, extra: Int) {
        // For pickup orders only the info container is hidden; the toggle, mandatory fields and
        // ready-to-pay observer are all skipped.
        if ((viewHolder?.view?.mViewModel as FastCheckoutViewModel).mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
            viewHolder?.view?.infosContainer?.visibility = View.GONE

        } else  {
            viewHolder?.view?.infosContainer?.visibility = View.VISIBLE

            displayMandatoryFields(viewHolder)

            viewHolder?.view?.updateContent(objectData?.value)

            viewHolder?.view?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)
            viewHolder?.view?.billingAddress?.visibility = if (isDifferentBillingAddress) View.VISIBLE else View.GONE

            // The listener stores the new state first, so displayMandatoryFields and the view
            // model update below both see the toggled value.
            viewHolder?.view?.differentInvoiceToggle?.setSwitchListener { buttonView, isChecked ->

                setDifferentBillingAddress(isChecked)
                if (isChecked) {
                    viewHolder.view?.billingAddress?.visibility = View.VISIBLE
                    viewHolder.view?.billingAddress?.alpha = 1f
                    TransitionManager.beginDelayedTransition(viewHolder.view?.infosContainer)
                    // Only the checked branch asks the adapter to rebind this position, which runs
                    // refreshCell again and reapplies content and mandatory fields with billing
                    // shown.
                    adapter?.notifyItemChanged(position)
                } else {
                    viewHolder.view?.billingAddress?.alpha = 0f
                    viewHolder.view?.billingAddress?.visibility = View.GONE
                    TransitionManager.beginDelayedTransition(viewHolder.view?.infosContainer)
                }

                displayMandatoryFields(viewHolder)

                viewHolder.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isDifferentBillingAddress)
            }

            // The observer captures the viewHolder and position of this first refresh and keeps
            // using them for every later state change.
            if (obsReadyToPayState == null) {
                val model = viewHolder?.view?.mViewModel
                // Scrolls the list to the first invalid mandatory field and shows its error
                obsReadyToPayState = Observer { readyToPayState: CommerceCheckoutViewModel.Companion.ReadyToPayState? ->
                    if (readyToPayState == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                        // The form to scroll to follows the toggle: the shipping form when billing
                        // matches shipping, otherwise the billing form.
                        val viewWithMandatoryFields: CommerceFastCheckoutMandatoryFormView? = if (!isDifferentBillingAddress) viewHolder?.view?.shippingMandatoryForm else viewHolder?.view?.billingMandatoryForm
                        model?.viewListContainer?.let { listContainer ->
                                    var offset = viewWithMandatoryFields?.top!!
                                    // When no field reports an error, nothing scrolls and no error
                                    // is shown.
                                    viewWithMandatoryFields.getFieldViewWithError()?.let {
                                        offset += UiUtils.calculateTopOffsetChildToParent(it, viewWithMandatoryFields)
                                        (listContainer.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -offset)
                                        viewWithMandatoryFields.displayFieldError()
                                    }
                        }
                    }
                }
                // Observing with the view's context as lifecycle owner ties the subscription to
                // that screen's lifecycle.
                model?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
            }
        }
    }

    /**
     * Exactly one of the two forms is set up and the other hidden, chosen by the stored toggle
     * state.
     */
    fun displayMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(holder)
            hideShippingMandatoryFields(holder)
        } else {
            displayShippingMandatoryFields(holder)
            hideBillingMandatoryFields(holder)
        }
    }

    /**
     * The billing form shows only when the order has a billing address and the app user's customer
     * has an address; otherwise the whole form is hidden.
     */
    fun displayBillingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (objectData?.value?.billingAddress != null && GBAppUser.instance().customer.hasAddress()) {
            holder?.view?.billingMandatoryForm?.visibility = View.VISIBLE

            // The validator decides from the current company value whether the company field must
            // be shown; the VAT field below is decided the same way from the VAT number.
            if (CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
                holder?.view?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            }


            holder?.view?.billingMandatoryForm?.mVatMandatoryTextField?.visibility =
                    if (CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) View.VISIBLE else View.GONE
        } else {
            holder?.view?.billingMandatoryForm?.visibility = View.GONE
        }
    }

    /**
     * Hides the whole billing form, unlike hideShippingMandatoryFields, which hides only its two
     * fields.
     */
    fun hideBillingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        holder?.view?.billingMandatoryForm?.visibility = View.GONE
    }

    /**
     * Company and VAT visibility here are decided from the order's billing address values, not
     * from a separate shipping address, and the form's own visibility is left unchanged.
     */
    fun displayShippingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (objectData?.value?.billingAddress != null && GBAppUser.instance().customer.hasAddress()) {
            if (objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
                holder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            }
            if (objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) {
                holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
            }
        } else {
            // When there is no billing address or no saved customer address, only the VAT field is
            // hidden in this branch.
            holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
        }
    }

    /**
     * Only the company and VAT fields are hidden; the shipping form container keeps its current
     * visibility.
     */
    fun hideShippingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        holder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
        holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
    }

    /**
     * A fresh parameters object per call, keyed by section id, which initCell later hands to the
     * view's initUI.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
