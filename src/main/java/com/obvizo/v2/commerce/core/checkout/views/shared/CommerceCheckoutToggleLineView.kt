/*
 * Shows a labelled switch line for checkout. The constructors inflate the toggle layout and bind
 * the switch, the label and the container. initUI then sets the text direction, font and label
 * text, and tints the switch thumb and track from two colours, one for each checked state. Callers
 * drive the switch's state and change callback through setSwitchListener and setSwitchChecked.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.graphics.drawable.DrawableCompat
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutToggleLineView : RelativeLayout {

    lateinit var toggleSwitch: Switch
    lateinit var labelTextView: GBTextView
    lateinit var mainContainer: GBLinearLayout

    constructor(context: Context) : super (context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet) : super (context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super (context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    fun setSwitchListener(listener : CompoundButton.OnCheckedChangeListener) {
        toggleSwitch.setOnCheckedChangeListener(listener)
    }

    /**
     * Setting isChecked to a different value fires the listener given to setSwitchListener, so set
     * the starting state before attaching the listener if no callback is wanted.
     */
    fun setSwitchChecked(checked : Boolean) {
        toggleSwitch.isChecked = checked
    }

    fun initUI(
            labelText: String,
            textFont: GBSettingsFont,
            defaultColor : Int,
            checkedColor : Int,
            isRtl : Boolean
    ) {
        mainContainer.setIsRtl(isRtl)
        labelTextView.setGBSettingsFont(textFont)
        labelTextView.setText(labelText)

        // ColorStateList uses the first spec that matches. A negative attribute matches when that
        // state is absent, so index 0 covers unchecked and index 1 covers checked, and the colour
        // arrays below must keep that order.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked), // unchecked
            intArrayOf(android.R.attr.state_checked) // checked
        )

        val thumbColors = intArrayOf(
            defaultColor, // unchecked
            checkedColor // checked
        )

        // The track takes the same two colours, each passed through UiUtils.addOpacity with 0.5f,
        // so it gets its own shade of the thumb colours for each state.
        val trackColors = intArrayOf(
            UiUtils.addOpacity(defaultColor, 0.5f), // unchecked
            UiUtils.addOpacity(checkedColor, 0.5f) // checked
        )

        // Tinting goes through DrawableCompat.wrap so the tint list also works on drawables that
        // lack native tint support.
        DrawableCompat.setTintList(
            DrawableCompat.wrap(toggleSwitch.thumbDrawable),
            ColorStateList(states, thumbColors)
        )

        DrawableCompat.setTintList(
            DrawableCompat.wrap(toggleSwitch.trackDrawable),
            ColorStateList(states, trackColors)
        )


    }

}
