/*
 * Renders the fast checkout shipping method cell from the order LiveData. It hides the cell's
 * container when the view model's selected shipping type is pickup, and otherwise fills it with
 * the current order. On the first visible refresh it registers two observers on that view model,
 * with the view's context as lifecycle owner. One redraws the shipping method list whenever a
 * valid method id is selected. The other scrolls back to this cell and shows an error banner when
 * checkout reports that no shipping method is chosen. mCurrentHolder links the long-lived observer
 * to whichever holder was refreshed last.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutShippingMethodIndicator(data: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceFastCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        data
    ) {

    /**
     * Both observers are created and registered only on the first refresh that reaches the
     * non-pickup branch. The shipping method observer reads the latest holder from mCurrentHolder;
     * the ready-to-pay one keeps the view model and position captured at that time.
     */
    private var mObsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    private var mObsShippingMethodSelected: Observer<String?>? = null
    /**
     * Updated on every refresh, including pickup ones, so the shipping method observer draws into
     * the most recently bound holder rather than the one present when it was created.
     */
    private var mCurrentHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingMethodView = CommerceFastCheckoutShippingMethodView(context)

    override fun initCell(
            holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?,
            uiParameters: CommonListCellBaseUIParameters?
    ) {
        holder?.view?.initUI(uiParameters?.mSectionId)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun refreshCell(
            holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?,
            adapter: GBBaseRecyclerAdapter<*>?,
            uiParameters: CommonListCellBaseUIParameters?,
            position: Int,
            objectSize: Int
    ) {
        mCurrentHolder = holder
        val fastCheckoutViewModel = holder?.view?.mViewModel as? FastCheckoutViewModel
        // A missing view model, a null selection or any non-pickup type fails this test, so in
        // each of those cases the cell is shown and filled.
        if (fastCheckoutViewModel?.mShippingTypeSelected?.value as? GBShippingMethod.ShippingType == GBShippingMethod.ShippingType.PICKUP){
            holder?.view?.viewContainer?.visibility = View.GONE
        } else {
            holder?.view?.viewContainer?.visibility = View.VISIBLE
            holder?.view?.updateContent(objectData.value)
            val viewModel = holder?.view?.mViewModel as? FastCheckoutViewModel
            if (mObsShippingMethodSelected == null) {
                mObsShippingMethodSelected = Observer {
                    val holder = mCurrentHolder
                    // Only ids that pass Utils.isStringValid trigger a redraw of the method list
                    // from the current order; other values leave the cell as it is.
                    if (Utils.isStringValid(it)) {
                        holder?.view?.updateShippingMethods(objectData.value!!)
                    }
                }
                // The cast needs the cell view's context to be a LifecycleOwner; LiveData then
                // drops the observer when that owner is destroyed.
                viewModel?.mShippingMethodSelected?.observe(holder?.view?.context as LifecycleOwner, mObsShippingMethodSelected!!)
            }
            if (mObsReadyToPayState == null){
                mObsReadyToPayState = Observer {
                    if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD){
                        // Brings this cell back on screen before the banner appears, so the user
                        // sees where a method must be picked; every other ready-to-pay state is
                        // ignored by this observer.
                        viewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(Languages.getCommerceCheckoutShippingPlaceholderUnavailable(), BannerMessageManager.InfoBannerType.ERROR)
                        )
                    }
                }
                viewModel?.mReadyToPayStateLive?.observe(holder?.view?.context as LifecycleOwner, mObsReadyToPayState!!)
            }
        }
    }
}
