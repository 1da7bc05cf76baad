/*
 * Supplies a recycler cell with an optional create-account section: a switch plus a password field
 * whose container is visible only while the view model's create-account flag is true. UI
 * parameters come from commerce bag design settings for the section id, along with its RTL flag.
 * Each refresh syncs the switch and container to the flag and installs a listener that writes the
 * flag back. Switching it on sets shouldRequestFocus and rebinds the item, so the next refresh
 * focuses the password field once. One ready-to-pay observer, registered on the first refresh,
 * validates the form and scrolls to the cell when creation is on, the password is invalid and the
 * form is reported not valid.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutSignupOptionalFormIndicator(data: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutSignupOptionalFormView, LiveData<GBOrder>, CommerceCheckoutSignupOptionalFormView.UIParams>(data) {

    /**
     * One-shot request: set by the switch listener or setShouldRequestFocus, and consumed and
     * cleared by the next refreshCell.
     */
    private var shouldRequestFocus : Boolean = false
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    private var currentHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>? = null
    private var currentPosition: Int = 0

    /**
     * Readable from outside but assigned only here: first in initCell, then again on every refresh
     * from that binding's view.
     */
    var mViewModel : CommerceCheckoutViewModel ? = null
        private set

    fun setShouldRequestFocus(shouldRequestFocus: Boolean) {
        this.shouldRequestFocus = shouldRequestFocus
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?, params: CommerceCheckoutSignupOptionalFormView.UIParams?) {
        // params must be non-null here; it carries the colours, font and RTL flag built by
        // getUIParameters.
        viewHolder?.view?.initUI(params!!)
        mViewModel = (viewHolder?.view as? CommerceCheckoutSignupOptionalFormView)?.viewModel

    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutSignupOptionalFormView {
        return CommerceCheckoutSignupOptionalFormView(context!!)
    }

    override fun getUIParameters(s: String?): CommerceCheckoutSignupOptionalFormView.UIParams {
        // The section id s must be non-null. The background colour is the list background colour
        // with its opacity applied through UiUtils.addOpacity, and the text colour is taken from
        // the same text font setting.
        return CommerceCheckoutSignupOptionalFormView.UIParams(
                s!!,
                UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(s, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(s, DesignSettings.DesignType.COMMERCE_BAG)),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(s, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(s, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(s, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(s, DesignSettings.DesignType.COMMERCE_BAG).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(s, DesignSettings.DesignType.COMMERCE_BAG),
                Settings.getGbsettingsSectionsIsrtl(s)
        )
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?, adapter: GBBaseRecyclerAdapter<*>?, params: CommerceCheckoutSignupOptionalFormView.UIParams?, position: Int, offset: Int) {
        val vm = (viewHolder?.view as? CommerceCheckoutCoreView<*>)?.viewModel
        mViewModel = vm

        // The create-account LiveData must already hold a value, because both this read and the
        // switch setup unwrap it with !!.
        var isCheckedInitially = mViewModel?.getIsCreateAccountActive()?.value!!

        viewHolder?.view?.passwordToggle?.setSwitchChecked(mViewModel?.getIsCreateAccountActive()?.value!!)
        viewHolder?.view?.passwordBaseContainer?.visibility = if(isCheckedInitially) View.VISIBLE else View.GONE

        // Cleared before focusing, so the rebind triggered by the listener gives focus only once.
        if(shouldRequestFocus) {
            shouldRequestFocus = false
            viewHolder?.view?.passwordField?.editTextContainer?.askFocus()
        }

        // Set again on every refresh, capturing this binding's holder, adapter and position.
        viewHolder?.view?.passwordToggle?.setSwitchListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compound: CompoundButton?, flag: Boolean) {
                mViewModel?.setIsCreateAccountActive(flag)
                //Show/Hide the password field when toggle is switched, and notify the cell change.
                if(flag) {
                    viewHolder?.view?.passwordBaseContainer?.visibility = View.VISIBLE
                    shouldRequestFocus = true
                    // Rebinding this position runs refreshCell again, which sees
                    // shouldRequestFocus and focuses the password field; switching off only hides
                    // the container and does not rebind.
                    adapter?.notifyItemChanged(position)
                } else {
                    viewHolder?.view?.passwordBaseContainer?.visibility = View.GONE
                }
            }
        })

        // Registered once; it reads the view holder and position from the latest refresh.
        this.currentHolder = viewHolder
        this.currentPosition = position
        if(obsReadyToPayState == null) {
            // Captured from the first binding, like in the signup form indicator; the holder and
            // position still follow the latest refresh through the shared fields.
            val model = (viewHolder?.view as? CommerceCheckoutCoreView<*>)?.mViewModel

            obsReadyToPayState = Observer {
                val viewHolder = currentHolder
                val position = currentPosition
                // All three checks must pass, left to right. For example, with account creation
                // off the password is never checked and nothing happens; with creation on, an
                // invalid password and SIGNUP_FORM_NOT_VALID, the cell validates and is scrolled
                // into view.
                if(model?.getIsCreateAccountActive()?.value!! && !viewHolder?.view?.isPasswordValid()!! && it == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID) {
                    viewHolder?.view?.validateInputData(null)
                    model?.viewListContainer?.scrollToPosition(position)
                }
            }
            //When ready state is SIGNUP_FORM_NOT_VALID, we must scroll to this view and check it
            model?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

}
