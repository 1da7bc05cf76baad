/*
 * Shows the order recap row backed by a LiveData whose order may be null. initCell passes only the
 * section id from the common list parameters to the view. refreshCell passes the LiveData's
 * current value to updateContent. getUIParameters builds the shared CommonListCellBaseUIParameters
 * from a section id.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutOrderRecapIndicator(data: LiveData<GBOrder?>):
        GBRecyclerViewIndicator<CommerceCheckoutOrderRecapView, LiveData<GBOrder?>, CommonListCellBaseUIParameters>(data) {

    override fun getViewCell(context: Context, group: ViewGroup): CommerceCheckoutOrderRecapView {
        return CommerceCheckoutOrderRecapView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?,
                          parameters: CommonListCellBaseUIParameters?) {
        // Null parameters reach initUI as a null section id.
        holder?.view?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             parameters: CommonListCellBaseUIParameters?,
                             i: Int, i1: Int) {
        // With no !! here, an empty LiveData passes null straight to updateContent instead of
        // throwing; the value is read once per refresh, not observed.
        holder?.view?.updateContent(objectData.value)
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
