/*
 * Supplies the order-details list with a cell that shows the order's customer note. getViewCell
 * creates the OrderDetailCustomerNoteCell, initCell styles it with OrderUIParameters, and
 * refreshCell fills in the localized title and the note from the GBOrder passed to the
 * constructor. getUIParameters builds those parameters from a section id.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators

import android.content.Context
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class OrderDetailsCustomerNoteIndicator(dataObject: GBOrder) :
    GBRecyclerViewIndicator<OrderDetailCustomerNoteCell, GBOrder, OrderUIParameters>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?): OrderDetailCustomerNoteCell? {
        return OrderDetailCustomerNoteCell(context)
    }

    override fun initCell(
        holder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?,
        sectionUI: OrderUIParameters?
    ) {
        // If the holder or its view is null, nothing happens. If a view exists but sectionUI is
        // null, the !! throws a NullPointerException.
        holder?.view?.init(sectionUI!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        sectionUI: OrderUIParameters?,
        position: Int,
        totalNumber: Int
    ) {
        viewHolder?.view?.setCustomerNoteTitle(Languages.getCommerceOrderCustomerNoteTitle())
        viewHolder?.view?.setCustomerNoteText(objectData.customerNote)
        // The divider is shown on every bind, whatever the position or totalNumber.
        viewHolder?.view?.showDivider(true)
    }

    override fun getUIParameters(sectionId: String?): OrderUIParameters {
        // A new OrderUIParameters object is built on each call.
        return OrderUIParameters().generateParameters(sectionId)
    }

}
