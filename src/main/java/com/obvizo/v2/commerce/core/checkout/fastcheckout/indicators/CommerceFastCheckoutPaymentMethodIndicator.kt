/*
 * Builds and refreshes the checkout list cell that holds the payment method choice, backed by the
 * order LiveData given to the constructor. On each refresh the cell's radio group reports
 * selection changes to the view model, and the cell is fed the current order and, when the adapter
 * is a CommerceCheckoutOrderAdapter, its fragment manager. On the first refresh a single
 * ready-to-pay observer is also registered; it scrolls back to this cell and shows an error banner
 * when the view model reports that no valid payment exists.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutPaymentMethodIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceFastCheckoutPaymentContainer, LiveData<GBOrder>, CommerceFastCheckoutPaymentMethodIndicator.UIParams>(data) {


    /**
     * The context must be non-null, or the !! throws.
     */
    override fun getViewCell(context: Context?, root: ViewGroup?): CommerceFastCheckoutPaymentContainer {
        return CommerceFastCheckoutPaymentContainer(context!!)
    }

    /**
     * The section id comes from the UIParams built in getUIParameters; a null parameters object
     * passes null on to initUI.
     */
    override fun initCell(cell: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, parameters: UIParams?) {
        cell?.view?.initUI(parameters?.sectionId)
    }

    override fun refreshCell(
        cell: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?,
        adapter: GBBaseRecyclerAdapter<out Any>?,
        parameters: UIParams?,
        position: Int,
        totalItem: Int
    ){
        // Payments buttons state
        cell?.view?.radioGroupHandler?.setRadioGroupListener(object: GBRadioGroupHandler.RadioGroupListener {
            // A null radio button interface is ignored, so the view model is not told about the
            // change.
            override fun onSelectionChange(rbi : GBRadioGroupHandler.RadioButtonInterface?) {
                val viewModel = cell?.view?.mViewModel
                rbi?.let {

                    // Ignore the selection when it matches the current payment method
                    if (viewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN && rbi.getRadioButtonID().equals(viewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod) ) {
                        return
                    }
                    // The radio button id is passed through unchanged as the new payment method
                    // selection.
                    viewModel?.changePaymentMethodSelection(rbi.getRadioButtonID())
                }
            }
        })

        // The !! requires non-null parameters and section id on every refresh; the order passed is
        // whatever the LiveData holds at this moment, and it may be null.
        cell?.view?.updateCheckoutOrder(parameters?.sectionId!!, getObjectData().value)
        // Other adapter types leave the cell's fragment manager as it was.
        if(adapter is CommerceCheckoutOrderAdapter) {
            cell?.view?.fragmentManager = adapter.fragmentManager
        }

        // The null check means the observer is created and registered once per indicator instance,
        // so its viewModel and position are the ones captured on the first refresh.
        if (obsReadyToPayState == null) {
            val viewModel = cell?.view?.mViewModel
            obsReadyToPayState = Observer { readyToPayState: CommerceCheckoutViewModel.Companion.ReadyToPayState? ->
                run {

                    // On invalid payment, scroll to this cell and show an error banner
                    if (readyToPayState === CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_PAYMENT_VALID) {

                        // Scrolls to the position captured when the observer was created, not the
                        // cell's current position.
                        viewModel?.viewListContainer?.scrollToPosition(position)

                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorWrongCardPayment(),
                                BannerMessageManager.InfoBannerType.ERROR
                            )
                        )
                    }
                }
            }
            // The cell's context must be a LifecycleOwner, otherwise the cast throws; the observer
            // then follows that owner's lifecycle.
            viewModel?.mReadyToPayStateLive?.observe(cell!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }

    }

    /**
     * A null section id throws here, because UIParams needs a non-null id.
     */
    override fun getUIParameters(sectionId: String?): UIParams?  = UIParams(sectionId!!)


    /**
     * Holds the single ready-to-pay observer; it stays non-null once set, which blocks any further
     * registration.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null


    /**
     * Carries the section id from getUIParameters to initCell and refreshCell.
     */
    class UIParams(val sectionId: String) : BaseUIParameters()
}
