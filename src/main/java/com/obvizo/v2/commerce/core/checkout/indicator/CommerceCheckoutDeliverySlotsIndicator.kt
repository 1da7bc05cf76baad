/*
 * Supplies the delivery-slot cell of the checkout list and reacts to two view model streams: the
 * ready-to-pay state and payment error responses. Each refresh records the bound holder and
 * position, and both observers read those fields when they fire; each observer is created and
 * registered only once. A state of no slot selected or no slots available scrolls to the cell and
 * shows an orange warning in the checkout banner. A payment error with code 2016 clears the slot
 * selection, updates the order and scrolls back to the cell.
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
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutDeliverySlotsIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutDeliverySlotsView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        data
    ) {

    // ---------------------------------- Data
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /**
     * Stays null until the first refresh, and once set, later refreshes skip registering it again.
     */
    private var obsPaymentErrorReponse: Observer<ErrorAPIResponse>? = null
    /**
     * Overwritten on every refresh, so both observers act on the most recently bound holder and
     * position; currentPosition is 0 until the first refresh.
     */
    private var currentHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>? = null
    private var currentPosition: Int = 0

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutDeliverySlotsView {
        return CommerceCheckoutDeliverySlotsView(context)
    }

    override fun initCell(
        holder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>?,
        parameters: CommonListCellBaseUIParameters?
    ) {
        // Only the section id from the parameters reaches the view, and a null parameter object
        // passes null.
        holder?.view?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        parameters: CommonListCellBaseUIParameters?,
        position: Int,
        previousItemPosition: Int
    ) {
        // This is created on the first refresh only; the latest holder and position are kept so
        // every later state change uses the cell as currently bound.
        this.currentHolder = holder
        this.currentPosition = position
        if (this.obsReadyToPayState == null) {
            this.obsReadyToPayState = Observer { state ->
                val holder = currentHolder
                val position = currentPosition
                // Only the two delivery slot states are handled; every other state is ignored
                // here.
                when (state) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOT_SELECTED -> {
                        // Scrolls the list to this cell before the warning is shown in the
                        // checkout banner.
                        holder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorDeliverySlostRequired(),
                                BannerMessageManager.InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE -> {
                        holder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorNoDeliverySlotsAvailable(),
                                BannerMessageManager.InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    else -> {}
                }
            }

            // Registration needs the view model, and the cell's context must be a LifecycleOwner
            // or the cast throws; the observer stays attached for as long as that owner lives.
            holder?.view?.mViewModel?.mReadyToPayStateLive?.observe(
                holder!!.view.context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }

        if (this.obsPaymentErrorReponse == null) {
            this.obsPaymentErrorReponse = Observer { response ->
                response ?: return@Observer
                val holder = currentHolder
                val position = currentPosition
                when (response.errorCode) {
                    // The chosen delivery slot is no longer available
                    2016 -> {
                        // Slots are looked up for the order's current shipping method, and if none
                        // is available the cell switches to its empty container.
                        val deliverySlots =
                            holder?.view?.mViewModel?.mOrderLiveData?.value?.getDeliverySlotsForShippingMethod(
                                holder.view?.mViewModel?.getOrderShippingMethodId()
                            )
                        if (!DeliverySlotsUtils.hasDeliverySlotsAvailable(deliverySlots)) {
                            holder?.view?.displayEmptyContainer()
                        }
                        // The selection is cleared first, then the order is updated and the list
                        // scrolled back to this cell.
                        holder?.view?.mViewModel?.mSelectedDeliverySlot?.value = null
                        holder?.view?.mViewModel?.updateOrder()
                        holder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                    }
                    else -> {
                        // Nothing to do
                    }
                }
            }

            // Registered against the same lifecycle owner as the state observer.
            holder?.view?.mViewModel?.mPaymentErrorResponseLiveData?.observe(
                holder!!.view.context as LifecycleOwner,
                obsPaymentErrorReponse!!
            )

        }
    }

    /**
     * The parameters are generated from the section id alone.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
