/*
 * Adapts the kit's material text field to app settings: assigning settingsFont recolours the inner
 * edit text and resets the edit and hint text sizes, while the other setters write inherited
 * properties or backgroundView's margins. Only a quick tap is intercepted, and it becomes a click
 * on the whole field. enableNestedScroll keeps a focused field's drags from its parent, and
 * animateFieldError shakes the field before refreshing validation.
 */
package com.obvizo.v2.core.common.views.material.edittext

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.gbuikit.material.edittext.GBUIMatEditTextStyle
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.mygbcommerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

open class GBMatEditText : GBUIMatEditText {
    /**
     * The initializer does not run the setter, so colours and sizes change only when settingsFont
     * is assigned.
     */
    var settingsFont: GBSettingsFont = GBSettingsFont(null)
        set(value) {
            field = value
            // With a selectedColor of 0 one plain colour is used; otherwise each state row below
            // is paired by index with the entry at the same position in colors.
            if (value.selectedColor != 0) {
                val states = arrayOf(intArrayOf(android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_selected)
                )

                val colors = intArrayOf(value.color,
                        value.color,
                        value.color,
                        value.selectedColor,
                        value.selectedColor
                )

                // ColorStateList uses the first row whose states match the view, so row order
                // decides which colour shows.
                val myColorStateList = ColorStateList(states, colors)
                editText.setTextColor(myColorStateList)
            } else
                editText.setTextColor(value.color)

            // getDimensionPixelSize already yields pixels, so COMPLEX_UNIT_PX applies the size
            // without scaling it again.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat())
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat())
        }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initDefaultMaterialTextFont() {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat())
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.material_edittext_text_size).toFloat())

        editText.typeface = null
        hintView.typeface = null
    }

    fun setColors(normal: GBUIColor, focus: GBUIColor) {
        normalColor = normal
        selectedColor = focus
    }

    /**
     * Touches pass to the children unless an ACTION_UP comes less than 200 ms after its down. For
     * example, a down at 1000 ms and an up at 1150 ms give 150, so performClick runs and its
     * result decides the interception.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_UP
                && ev.eventTime - ev.downTime < 200)
            return performClick()
         return false
    }

    /**
     * Replaces editText's touch listener. While the field is focused, parents are asked not to
     * intercept, so drags stay with the text. An ACTION_SCROLL hands interception back to the
     * parent and is consumed here.
     */
    fun enableNestedScroll() {
        editText.setOnTouchListener { view, event ->
            if (editText.hasFocus()) {
                view.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false leaves the event to editText's own handling.
            false
        }
    }

    /**
     * startAnimation only schedules the shake, so validation updates at once rather than after the
     * 500 ms animation.
     */
    fun animateFieldError() {
        processErrorTranslateAnimation()
        updateValidationForAll()
    }


    fun processFieldError() {
        updateValidationForAll()
    }


    /**
     * Throws if backgroundView is null or its params are not MarginLayoutParams. The params are
     * edited in place, and no layout is requested here.
     */
    fun setLeftMargin(leftMargin: Int) {
        val params = backgroundView!!.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = leftMargin
    }

    fun setRightMargin(rightMargin: Int) {
        val params = backgroundView!!.layoutParams as ViewGroup.MarginLayoutParams
        params.rightMargin = rightMargin
    }

    fun setRTL(isArabic: Boolean) {
        if (isArabic)
            fieldAlignment = GBUIMatEditTextStyle.FieldAlignment.RIGHT
        else
            fieldAlignment = GBUIMatEditTextStyle.FieldAlignment.LEFT
    }

    /**
     * Five 100 ms steps start at 0, 100, 200, 300 and 400 ms. Their ends are +1, −2, +2, −2 and +1
     * times offset, which sum to 0, so the field finishes where it began. offset is 40 dp
     * converted to pixels, for example 120 px at 3x density.
     */
    private fun processErrorTranslateAnimation() {
        val offset = UiUtils.convertDpToPixel(40f, context)

        // Error animation
        val error = AnimationSet(true)
        var animation = TranslateAnimation(
                0f, offset.toFloat(),
                0f, 0f)
        animation.duration = 100
        error.addAnimation(animation)

        animation = TranslateAnimation(
                0f, (offset * -2).toFloat(),
                0f, 0f)
        animation.duration = 100
        animation.startOffset = 100
        error.addAnimation(animation)

        animation = TranslateAnimation(
                0f, (offset * 2).toFloat(),
                0f, 0f)
        animation.duration = 100
        animation.startOffset = 200
        error.addAnimation(animation)

        animation = TranslateAnimation(
                0f, (offset * -2).toFloat(),
                0f, 0f)
        animation.duration = 100
        animation.startOffset = 300
        error.addAnimation(animation)

        animation = TranslateAnimation(
                0f, (offset).toFloat(),
                0f, 0f)
        animation.duration = 100
        animation.startOffset = 400
        error.addAnimation(animation)

        startAnimation(error)
    }


}
