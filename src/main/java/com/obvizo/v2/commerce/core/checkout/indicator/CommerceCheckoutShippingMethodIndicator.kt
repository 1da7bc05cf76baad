/*
 * Shows the checkout cell listing shipping methods for the order LiveData given to the
 * constructor. getViewCell builds the view, initCell sets it up with the section ID from the
 * shared list parameters, and each refreshCell pushes the current order value into the view. On
 * the first refresh it subscribes once to the view model's ready-to-pay state. When that state
 * becomes NO_SHIPPING_METHOD, it scrolls back to this cell and shows an error banner with the
 * shipping-unavailable text.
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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutShippingMethodIndicator(data: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutShippingMethodView,
        LiveData<GBOrder>,
        CommonListCellBaseUIParameters>(data) {

    /**
     * Null until the first refresh, and once set it stops later rebinds from adding more
     * observers.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun refreshCell(
            holder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?,
            adapter: GBBaseRecyclerAdapter<*>?,
            parameters: CommonListCellBaseUIParameters?,
            index: Int,
            total: Int) {

        holder?.view?.updateContent(objectData.value)

        if (this.obsReadyToPayState == null) {
            val viewModel = holder?.view?.mViewModel
            // Keeps the view model and index from the first bind, so later binds at other
            // positions do not change where the list scrolls.
            this.obsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> {

                when (it) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD -> {
                        viewModel?.viewListContainer?.scrollToPosition(index)

                        BannerMessageManager.getInstance().displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(
                                        Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                                        BannerMessageManager.InfoBannerType.ERROR))
                    }
                    else -> {}
                }
            }

            // The cast throws if the view's context is not a LifecycleOwner, and the subscription
            // then follows that owner's lifecycle.
            viewModel?.mReadyToPayStateLive?.observe(holder?.view?.context as LifecycleOwner, this.obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {

        // A fresh parameter object is built for each request, and initCell reads only mSectionId
        // from it.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun getViewCell(context: Context, group: ViewGroup?): CommerceCheckoutShippingMethodView {
        return CommerceCheckoutShippingMethodView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?, parameters: CommonListCellBaseUIParameters?) {
        holder?.view?.initUI(parameters?.mSectionId)
    }
}
