/*
 * A list cell built on CommonCell2 that shows a title with a customer note text under it. All
 * three constructors inflate the same layout into mContent and look up the container and both text
 * views, so the fields are set whichever constructor is used. init applies right-to-left
 * direction, fonts, transparent background and padding from OrderUIParameters. The two setters
 * only replace text, so they can be called again on each rebind without restyling.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.CommonCell2

class OrderDetailCustomerNoteCell : CommonCell2 {
    var cellContainer: GBLinearLayout
    var titleTextView: GBTextView
    var noteTextView: GBTextView

    constructor(context: Context) : super(context) {
        // attachToRoot is true, so the inflated views become children of mContent. That is why the
        // findViewById calls below, made on this cell, can reach them.
        LayoutInflater.from(context).inflate(
            R.layout.shop_order_detail_customer_note_cell, mContent, true
        )

        cellContainer =
            findViewById(R.id.customer_note_cell_view)

        titleTextView =
            findViewById(R.id.order_details_customer_note_title)

        noteTextView =
            findViewById(R.id.order_details_customer_note_text)
    }

    /**
     * Android uses this two-argument form when the cell is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
            R.layout.shop_order_detail_customer_note_cell, mContent, true
        )


        cellContainer =
            findViewById(R.id.customer_note_cell_view)

        titleTextView =
            findViewById(R.id.order_details_customer_note_title)

        noteTextView =
            findViewById(R.id.order_details_customer_note_text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(
            R.layout.shop_order_detail_customer_note_cell, mContent, true
        )

        cellContainer =
            findViewById(R.id.customer_note_cell_view)

        titleTextView =
            findViewById(R.id.order_details_customer_note_title)

        noteTextView =
            findViewById(R.id.order_details_customer_note_text)
    }

    fun init(uiParams: OrderUIParameters) {
        // The base cell's setup runs first, so the direction, fonts, background and padding set
        // below are applied after it.
        super.initUI(uiParams)

        cellContainer.setIsRtl(uiParams.mIsRtl)

        titleTextView.setGBSettingsFont(uiParams.mSubtitleFont)
        noteTextView.setGBSettingsFont(uiParams.mInfosFont)

        // The background is cleared to transparent.
        setBackgroundColor(Color.TRANSPARENT)


        // One dimension drives both paddings. The cell itself gets it on the left and right, and
        // mContent gets it on the top and bottom. For example, a value of 16px gives 16px side
        // insets on the cell and 16px above and below the content.
        val padding = resources.getDimensionPixelOffset(R.dimen.profile_order_cell_padding)
        setPadding(padding, 0, padding, 0)
        mContent.setPadding(0, padding, 0, padding)
    }

    fun setCustomerNoteTitle(title: String) {
        titleTextView.text =  title
    }

    fun setCustomerNoteText(text: String) {
        noteTextView.text =  text
    }


}
