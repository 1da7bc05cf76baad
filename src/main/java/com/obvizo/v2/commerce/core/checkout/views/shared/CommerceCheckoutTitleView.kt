/*
 * Builds the checkout title row. Each constructor inflates the title layout into this view, looks
 * up the container and the title text view, and gives the title equal top and bottom padding from
 * the vertical-margin dimension. Callers then call initUI, which runs the base setup for the
 * section and applies the section's right-to-left flag, the background colour and the font. initUI
 * can also replace that padding.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

class CommerceCheckoutTitleView : CommerceCheckoutBaseView {

    /**
     * Assigned in every constructor, so reading it after construction never throws for being
     * uninitialised.
     */
    lateinit var titleTextView: GBTextView
    lateinit var titleContainer: GBRelativeLayout

    /**
     * The three constructors repeat the same inflate-and-bind steps, so the view behaves the same
     * whether it is built in code or from XML.
     */
    constructor(context: Context) : super (context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val topBottomPadding = context.resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0,topBottomPadding,0,topBottomPadding)

    }

    constructor(context: Context, attrs: AttributeSet) : super (context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val topBottomPadding = context.resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0,topBottomPadding,0,topBottomPadding)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super (context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val topBottomPadding = context.resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0,topBottomPadding,0,topBottomPadding)
    }

    fun initUI(
            sectionId : String,
            backgroundColor: Int,
            titleFont : GBSettingsFont,
            bottomPadding : Int
    ) {
        super.initUI(sectionId)
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        setBackgroundColor(backgroundColor)
        titleTextView.setGBSettingsFont(titleFont)

        // -1 keeps the padding set by the constructor. Any other value, for example 16, sets this
        // view's bottom padding to 16 and resets the title's padding to 0 top and 16 bottom, which
        // drops the vertical margin from the top.
        if (bottomPadding != -1) {
            this.setPadding(this.paddingLeft,this.paddingTop,this.paddingRight,bottomPadding)
            titleTextView.setPadding(0,0,0,bottomPadding)
        }
    }
}
