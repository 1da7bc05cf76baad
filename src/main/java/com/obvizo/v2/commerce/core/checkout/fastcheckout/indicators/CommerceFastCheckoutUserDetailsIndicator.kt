/*
 * Shows the fast checkout user details form as one recycler list cell and ties it to the
 * FastCheckoutViewModel held by the cell's view. getViewCell creates the view, initCell fills it
 * with objectData, and refreshCell picks the editable phone field or the read-only phone text.
 * refreshCell also registers two LiveData observers, on the first refresh only, with the view's
 * context as lifecycle owner. One scrolls the list to the first invalid field when the mandatory
 * form fails, and the other copies the order phone number into an empty phone field.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils

class CommerceFastCheckoutUserDetailsIndicator(sectionId: String) :
    GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsView, String, CommonListCellBaseUIParameters>(
        sectionId
    ) {

    /**
     * The observer is built and registered only while this is null, so later refreshes add no more
     * observers. Its lambda keeps the holder and position from the first refreshCell call.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    /**
     * Uses the same null check as the ready-to-pay observer, so the phone number observer is also
     * registered only once.
     */
    private var obsOrderPhoneNumber : Observer<String?>? = null

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutUserDetailsView {
        return CommerceFastCheckoutUserDetailsView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?, parameters: CommonListCellBaseUIParameters?) {
        holder?.view?.initUI(objectData)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?,
        adapter: GBBaseRecyclerAdapter<out Any>?,
        cellParameters: CommonListCellBaseUIParameters?,
        position: Int,
        what: Int
    ) {

        //Phone number field display management
        (holder?.view?.mViewModel as FastCheckoutViewModel?)?.mOrderFieldsState?.value?.let {
            // If mOrderFieldsState has no value yet, the run block below shows the same layout as
            // a hidden phone field: the field is gone and the text is visible.
            if (it.isPhoneNumberVisible) {
                holder?.view?.phoneNumberField?.visibility = View.VISIBLE
                holder?.view?.userPhoneNumber?.visibility = View.GONE

            } else {
                holder?.view?.phoneNumberField?.visibility = View.GONE
                holder?.view?.userPhoneNumber?.visibility = View.VISIBLE
            }
        } ?:kotlin.run {
            holder?.view?.phoneNumberField?.visibility = View.GONE
            holder?.view?.userPhoneNumber?.visibility = View.VISIBLE
        }

        // Scroll to the first field in error when the mandatory form is not valid
        if(obsReadyToPayState == null) {
            val model = (holder?.view?.mViewModel as FastCheckoutViewModel?)
            // Only MANDATORY_FORM_NOT_VALID acts here; every other state is ignored.
            obsReadyToPayState = Observer {
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                    val view = holder?.view

                    model?.viewListContainer?.let {
                        // top starts at the cell's top in the list and then adds the error field's
                        // offset inside the cell. For example, a cell top of 40 plus a field
                        // offset of 120 gives 160, and the cell's position is scrolled with offset
                        // -160. The !! throws if the view is null.
                        var top = view?.top!!
                        view.getFieldViewWithError()?.let { _view ->
                            val topOffset = UiUtils.calculateTopOffsetChildToParent(_view, view)
                            top += topOffset
                            (((model?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager)).scrollToPositionWithOffset(
                                position,
                                -top
                            )
                            view?.displayFieldError()
                        }
                    }
                }
            }

            // holder must not be null on the first refresh, and the view's context must be a
            // LifecycleOwner, otherwise the cast fails.
            model?.mReadyToPayStateLive?.observe(holder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }

        // Observe the update of user phone number result
        if (obsOrderPhoneNumber == null) {
            obsOrderPhoneNumber = Observer {
                // Null and empty phone numbers are ignored.
                if (it.isNullOrEmpty().not()) {
                    //Change the value of the text only if the user has not entered any digits yet
                    val phoneNumber = holder?.view?.phoneNumberField?.getFieldData()
                    if(phoneNumber.isNullOrEmpty() && holder?.view != null) {
                        holder?.view?.phoneNumberField?.setText(it)
                    }
                }
            }

            (holder?.view?.mViewModel as FastCheckoutViewModel?)?.getOrderPhoneNumberLiveData()?.observe(
                holder!!.view.context as LifecycleOwner,
                obsOrderPhoneNumber!!
            )
        }
        }




    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * This indicator reports that its cell view may not be reused.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
