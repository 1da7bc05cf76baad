/*
 * A checkbox row with a title for the checkout screens. Each constructor inflates the same layout
 * and binds the container, checkbox and title views. initUI then applies the section id, RTL
 * direction, font, text and a two-state tint taken from a UIParams value. initUI needs those bound
 * views, so it must run after construction.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutCheckboxView : CommerceCheckoutBaseView {

    lateinit var checkboxContainer: GBRelativeLayout
    lateinit var checkbox: CheckBox
    lateinit var titleTexView: GBTextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = findViewById(R.id.checkbox_layout_container)
        checkbox = findViewById(R.id.view_checkbox)
        titleTexView = findViewById(R.id.view_tv_text)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = findViewById(R.id.checkbox_layout_container)
        checkbox = findViewById(R.id.view_checkbox)
        titleTexView = findViewById(R.id.view_tv_text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = findViewById(R.id.checkbox_layout_container)
        checkbox = findViewById(R.id.view_checkbox)
        titleTexView = findViewById(R.id.view_tv_text)
    }



    /**
     * Applies the params to the bound views; padding is cleared after the base setup has run.
     */
    fun initUI(uiParams:UIParams){
        super.initUI(uiParams.sectionId)
        checkboxContainer.setIsRtl(uiParams.isRtl)
        this.setPadding(0,0,0,0)

        val font = uiParams.textFont
        titleTexView.setGBSettingsFont(font)
        // The title color comes from the font, not from UIParams.textColor.
        titleTexView.setTextColor(font.color)
        titleTexView.text = uiParams.text

        val checkOnColor = uiParams.checkboxOn
        val checkOffColor = uiParams.checkboxOff

        // The negated attribute matches the unchecked state; the colors pair with states by index,
        // so unchecked gets checkboxOff and checked gets checkboxOn.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(checkOffColor, checkOnColor)

        // On API 23 and above, DrawableCompat.wrap returns the drawable itself, so tinting it
        // changes the checkbox in place; the !! throws if the checkbox has no button drawable.
        if (Utils.hasMarshmallow_API23()){
            val mDrawableCheckBox = checkbox.buttonDrawable
            val wrapCheckBox = DrawableCompat.wrap(
                mDrawableCheckBox!!
            )
            DrawableCompat.setTintList(wrapCheckBox,ColorStateList(states, colors))
        }else{
            // On older versions the button drawable may be null, in which case no tint is applied.
            var drawable = CompoundButtonCompat.getButtonDrawable(
                checkbox
            )
            if (drawable != null) {
                var wrapped: Drawable? = DrawableCompat.wrap(drawable)
                // Tint a mutated copy so the shared drawable state is left untouched.
                DrawableCompat.setTintList(
                    wrapped!!.mutate(),
                    ColorStateList(states, colors)
                )
                // The wrapper is set back on the checkbox, because on these versions wrap returns
                // a new object that the checkbox does not otherwise use.
                checkbox.buttonDrawable = wrapped
            }
        }
    }

    /**
     * Settings for initUI: the section id is passed to the base view, and checkboxOn and
     * checkboxOff are ARGB colors for the checked and unchecked states.
     */
    data class UIParams(
        val sectionId:String?,
        val textFont: GBSettingsFont,
        val textColor:Int,
        val checkboxOn:Int,
        val checkboxOff:Int,
        val text:String,
        val isRtl:Boolean,
    )
}
