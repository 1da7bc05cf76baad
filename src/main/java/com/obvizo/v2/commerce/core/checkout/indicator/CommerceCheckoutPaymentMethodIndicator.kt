/*
 * Shows the checkout cell where the buyer picks a payment method, bound to the order LiveData
 * given to the constructor. The recycler framework builds the view with getViewCell, sets it up
 * for a section with initCell, then calls refreshCell on each bind. refreshCell sends radio
 * selections to the cell's view model and pushes the current order into the view. Once per
 * indicator, it also subscribes to the ready-to-pay state, so that NO_PAYMENT_VALID scrolls back
 * to this cell and shows an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutPaymentMethodIndicator(data: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutPaymentContainer,
    LiveData<GBOrder>,
    CommerceCheckoutPaymentMethodIndicator.UIParams>(data) {

    /**
     * Null until the first refreshCell, and kept afterwards so the ready-to-pay subscription is
     * registered only once per indicator, not on every rebind.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context, group: ViewGroup?): CommerceCheckoutPaymentContainer {
        return CommerceCheckoutPaymentContainer(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?, params: UIParams?) {

        holder?.view?.initUI(params?.sectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             params: UIParams?,
                             index: Int,
                             total: Int) {
        //start: observe if the payment method is changed by the user
        holder?.view?.radioGroupHandler?.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            // A new listener is set on every refresh, and it reads the view model from the holder
            // each time a selection changes.
            override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
                val viewModel = holder?.view?.mViewModel
                rbi?.let {
                    // The change is skipped only when the stored selection is UNKNOWN and the
                    // button ID compares equal to it. When any known method is selected, the call
                    // always goes through, even if the same button is picked again.
                    if (viewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN
                            || !rbi.getRadioButtonID().equals(viewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod)) {
                        viewModel?.changePaymentMethodSelection(rbi.getRadioButtonID())
                    }
                }

            }
        })
        //end: observe if the payment method is changed by the user

        holder?.view?.updateCheckoutOrder(params?.sectionId, objectData.value)

        // Only the order adapter supplies a fragment manager, so other adapters leave the view's
        // fragmentManager as it was.
        if (adapter is CommerceCheckoutOrderAdapter) {
            holder?.view?.fragmentManager = adapter.fragmentManager
        }

        // The observer keeps the view model and index from the first bind, so it still scrolls to
        // that first index after later rebinds at another position.
        if (obsReadyToPayState == null) {
            val viewModel = holder?.view?.mViewModel
            obsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> {

                when (it) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_PAYMENT_VALID -> {
                        viewModel?.viewListContainer?.scrollToPosition(index)

                        BannerMessageManager.getInstance().displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(
                                        Languages.getShopErrorWrongCardPayment(),
                                        BannerMessageManager.InfoBannerType.ERROR))
                    }
                    else -> {
                    }
                }
            }
            // The view's context must be a LifecycleOwner, such as the hosting activity, or the
            // cast throws.
            viewModel?.mReadyToPayStateLive?.observe(holder?.view?.context as LifecycleOwner, this.obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): UIParams? {
        // A null section ID throws here because of !!.
        return UIParams(sectionId!!)
    }

    class UIParams(sectionId: String) : BaseUIParameters() {

        val sectionId: String

        init {
            this.sectionId = sectionId
        }
    }
}
