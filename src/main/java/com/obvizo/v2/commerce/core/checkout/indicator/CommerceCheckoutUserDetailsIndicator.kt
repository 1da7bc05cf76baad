/*
 * Binds an order held in LiveData to a checkout cell that shows the user's details with shipping
 * and billing address forms. The isDifferentBillingAddress flag decides which mandatory form is
 * shown and survives rebinding. Each refreshCell restores the switch and billing view from that
 * flag, then installs a listener that updates the flag, the forms and the view model. On the first
 * refresh a single observer is registered on the view model's ready-to-pay state; when it reports
 * an invalid mandatory form, the list scrolls so the first field with an error sits at the top,
 * and that error is shown.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutUserDetailsIndicator(data: LiveData<GBOrder>?, private val onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener) :
        GBRecyclerViewIndicator<CommerceCheckoutUserDetailsView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(data)
{
    /**
     * Created once, on the first refreshCell, and guarded by a null check so later refreshes do
     * not register another observer. It captures the view holder, view model and indicatorId of
     * that first refresh.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    /**
     * Defaults to false, which means the shipping mandatory form is shown and the billing address
     * view is hidden.
     */
    private var isDifferentBillingAddress = false
    fun setDifferentBillingAddress(different: Boolean) {
        isDifferentBillingAddress = different
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutUserDetailsView {
        // The non-null assertion throws if the recycler supplies a null context.
        return CommerceCheckoutUserDetailsView(context!!)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, uiParameters: CommonListCellBaseUIParameters?) {
        // The modify listener is assigned before initUI runs, so it is already present while the
        // view sets up its components.
        viewHolder?.view?.onModifyClickListener = onModifyClickListener

        // Initialize UI components
        viewHolder?.view?.initUI(uiParameters?.mSectionId)
    }

    /**
     * Mandatory field visibility is set before updateContent, and both run on every rebind, so the
     * cell always reflects the current flag and order value.
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, indicatorId: Int, sectionId: Int) {
        // Displays the mandatory fields for the selected address
        displayMandatoryFields(viewHolder)

        // Initialize and set data of UI components
        viewHolder?.view?.updateContent(objectData?.value)

        // The switch is set from the stored flag before the listener below is replaced.
        viewHolder?.view?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)

        // Set visibility of billing address view group
        viewHolder?.view?.billingAddressView?.visibility = if (isDifferentBillingAddress) View.VISIBLE else View.GONE

        // A new listener is installed on every refresh. It updates the flag, shows or hides the
        // billing view, recomputes which mandatory fields are visible and reports the new state to
        // the view model.
        viewHolder?.view?.differentInvoiceToggle?.setSwitchListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->

            // Update state of local flag
            setDifferentBillingAddress(isChecked)

            // Only this branch calls notifyItemChanged, which makes the adapter rebind the cell
            // and run refreshCell again.
            if (isChecked) {
                viewHolder?.view?.billingAddressView?.visibility = View.VISIBLE
                viewHolder?.view?.billingAddressView?.alpha = 1f
                // Animate entrance
                TransitionManager.beginDelayedTransition(viewHolder?.view?.infosContainer)
                adapter?.notifyItemChanged(indicatorId)
            }
            else {
                // Alpha is reset to 0 before hiding, and the checked branch sets it back to 1 when
                // the view is shown again.
                viewHolder?.view?.billingAddressView?.alpha = 0f
                viewHolder?.view?.billingAddressView?.visibility = View.GONE
                // Animate exit
                TransitionManager.beginDelayedTransition(viewHolder?.view?.infosContainer)
            }

            // Displays the mandatory fields for the selected address
            displayMandatoryFields(viewHolder)

            // Notify VM of the change
            (viewHolder?.view as CommerceCheckoutCoreView<*>?)?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)

        })

        // Observe ready-to-pay state changes from the VM to scroll to a mandatory form with an error
        if (obsReadyToPayState == null)
        {
            // The view model is read once here and captured by the observer for its whole
            // lifetime.
            val viewModel = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer {
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID)
                {
                    // The flag picks the form: false gives the shipping form and true gives the
                    // billing form.
                    var mandatoryFormToScrollTo = if (!isDifferentBillingAddress) viewHolder?.view?.shippingMandatoryForm else viewHolder?.view?.billingMandatoryForm

                    // When the field with an error is the phone number field, scroll to the shipping address mandatory form
                    if (viewHolder?.view?.shippingMandatoryForm?.getFieldViewWithError() == viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField) {
                        // The phone number field belongs to the shipping form, so an error on it
                        // redirects the scroll there even when the billing form was chosen.
                        mandatoryFormToScrollTo = viewHolder?.view?.shippingMandatoryForm
                    }

                    // Scroll to mandatory form with error
                    if (viewModel?.viewListContainer != null)
                    {
                        // The non-null assertion throws if the chosen form is null.
                        val formTop = mandatoryFormToScrollTo!!.top
                        val fieldViewWithError = mandatoryFormToScrollTo.getFieldViewWithError()
                        // The scroll target is the form's top plus the error field's offset inside
                        // the form. For example, a form top of 300 and a field offset of 120 give
                        // 420. Passing -420 as the offset puts the item's top 420 px above the
                        // list, so the error field lands at the top edge.
                        if (fieldViewWithError != null) {
                            // Calculate position to scroll to
                            val positionToScrollTo = formTop + UiUtils.calculateTopOffsetChildToParent(fieldViewWithError, mandatoryFormToScrollTo)

                            (viewModel.viewListContainer!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(indicatorId, - positionToScrollTo)

                            // Display error message on checkout field
                            mandatoryFormToScrollTo.displayFieldError()
                        }
                    }
                }
            }
            // The view's context is cast to LifecycleOwner, which throws if it is not one. The
            // observer then stays active for as long as that owner's lifecycle allows.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Exactly one of the two forms gets its fields shown, chosen by the flag. The other form is
     * hidden by the matching hide call.
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        }
        else {
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        // The whole billing form is made visible. The company and VAT fields are shown only when a
        // billing address exists and the validator accepts its value.
        viewHolder?.view?.billingMandatoryForm?.visibility = View.VISIBLE

        // Check if the ":company" field of the order should be required or not
        if (objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility = View.VISIBLE
        }
        else {
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        }

        // Check if the ":vat_number" field of the order should be required or not
        if (objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) {
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
        }
    }

    /**
     * Hides the whole billing form, which also hides all of its fields.
     */
    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        viewHolder?.view?.billingMandatoryForm?.visibility = View.GONE
    }

    /**
     * The company and VAT fields are tested against the order's billing address with the same
     * checks as the billing form. The phone field depends on the view model's order fields state.
     */
    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        // Check if the ":company" field of the order should be required or not
        if (objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.VISIBLE
        }
        else {
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        }

        // Check if the ":vat_number" field of the order should be required or not
        if (objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) {
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.VISIBLE
        }
        else {
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
        }

        // If the phone number is required, make the phone_number field visible
        if (viewHolder?.view?.mViewModel?.mOrderFieldsState?.value != null && (viewHolder.view.mViewModel?.mOrderFieldsState?.value as CommerceCheckoutViewModel.OrderFieldsState).isPhoneNumberVisible) {
            // This is reached only when the order fields state is non-null and
            // isPhoneNumberVisible is true. In every other case, including a missing view model,
            // the phone field is hidden.
            viewHolder.view.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility = View.VISIBLE
        }
        else {
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility = View.GONE
        }
    }

    /**
     * Unlike the billing case, the shipping form itself stays visible. Only its company and VAT
     * fields are hidden, and the phone field is left as it was.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
    }
}
