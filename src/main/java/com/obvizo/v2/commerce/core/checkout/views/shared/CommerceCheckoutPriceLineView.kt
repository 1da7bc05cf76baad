/*
 * Shows one line of the checkout recap with a left text and a right text. Each constructor
 * inflates the recap line layout into this view and binds both text views. initUI then sets the
 * layout direction and each side's font, so it must follow construction and come before the line
 * is shown.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutPriceLineView : GBRelativeLayout {

    lateinit var tvLeftTextView: GBTextView
    lateinit var tvRightTextView: GBTextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    /**
     * The RTL flag applies to this whole layout, while each font applies only to its own text
     * view.
     */
    fun initUI(leftTextFont: GBSettingsFont, rightTextFont: GBSettingsFont, isRtl: Boolean) {
        this.setIsRtl(isRtl)
        tvLeftTextView.setGBSettingsFont(leftTextFont)
        tvRightTextView.setGBSettingsFont(rightTextFont)
        // The right text alone is kept left-to-right, so its characters keep their order even when
        // the line is mirrored.
        tvRightTextView.textDirection = View.TEXT_DIRECTION_LTR
    }
}
