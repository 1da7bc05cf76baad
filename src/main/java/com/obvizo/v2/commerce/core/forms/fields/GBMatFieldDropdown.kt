/*
 * Shows a form field as a spinner of choices read from Settings, with an optional label above it
 * and an instructions line below it. Each constructor inflates the same layout and looks up the
 * three child views. initField must then run before use, because it styles those views, builds
 * mAdapter and fills the spinner. Position 0 always holds an inserted empty entry, so validation,
 * clearing and export all treat that position as no selection. getFieldData turns the selected
 * entry into a quoted JSON key/value fragment keyed by mId.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.data.Settings

class GBMatFieldDropdown : GBFieldCommon {

    var topPlaceholderTextView: TextView
    var instructionsTextView: TextView
    var spinner: Spinner

    /**
     * Assigned only in generateSpinnerElements during initField and null until then, so
     * getFieldData must not be called before initField.
     */
    var mAdapter: FormsDrowpdownCustomAdapter? = null

    /**
     * All three constructors repeat the same inflate-and-lookup, so the three view properties are
     * assigned however the view is created.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        // The border padding is added to the padding the view already has, e.g. existing 4 px plus
        // 8 px gives 12 px on each side, and a second initField call would add it again.
        val padding =
            resources.getDimensionPixelSize(com.obvizo.mygbcommerce.R.dimen.gb_matedittext_border_padding)
        setPadding(
            paddingLeft + padding,
            paddingTop + padding,
            paddingRight + padding,
            paddingBottom + padding
        )

        spinner.background = FormFactory.createFieldBackground(
            spinner.context, 0, mFieldBorderColor, true
        )
        spinner.minimumHeight =
            spinner.resources.getDimensionPixelSize(com.obvizo.mygbcommerce.R.dimen.gb_edittext_hint_height)

        generateSpinnerElements(sectionId, fieldId)

        // The label is shown only when Settings yields a usable placeholder for this field;
        // otherwise the top view keeps the visibility the layout gives it.
        if (Utils.isStringValid(
                Settings.getGbsettingsSectionsFieldsPlaceholder(
                    sectionId,
                    fieldId,
                    mIsRequired
                )
            )
        ) {
            topPlaceholderTextView.apply {
                textSize = mFieldTextSize.toFloat()
                setTextColor(mFieldTextColor)
                typeface = mFieldTextTypeface
                text = Settings.getGbsettingsSectionsFieldsPlaceholder(
                    sectionId,
                    fieldId,
                    mIsRequired
                )
                visibility = View.VISIBLE
                gravity = when (mIsRtl) {
                    true -> Gravity.END
                    false -> Gravity.START
                }
            }
        }

        instructionsTextView.apply {
            if (Utils.isStringValid(mInstructions)) {
                textSize = mFieldSubtitleSize.toFloat()
                setTextColor(mFieldSubtitleColor)
                typeface = mFieldSubtitleTypeface
                text = mInstructions
                gravity = when (mIsRtl) {
                    true -> Gravity.END
                    false -> Gravity.START
                }
            } else {
                // Without instructions the view is collapsed by zeroing its height and bottom
                // margin; the cast requires the parent to be a LinearLayout.
                val params = layoutParams as LinearLayout.LayoutParams
                params.height = 0
                params.bottomMargin = 0
                layoutParams = params
            }
        }
    }


    /**
     * Prepends an empty entry to the configured choices, e.g. [S, M] becomes ["", S, M], and
     * starts on that entry.
     */
    private fun generateSpinnerElements(sectionId: String?, fieldId: String?) {
        val list: MutableList<String> =
            Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId).toMutableList()

        // Empty first entry stands for "nothing selected"
        list.add(0, "");

         mAdapter = FormsDrowpdownCustomAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            list,
            mFieldInsideTextColor,
            16,
            null,
            true,
            mIsRtl
        )
        spinner.apply {
            adapter = mAdapter
            setSelection(0)
        }
    }

    /**
     * A required field counts as filled only once the selection is past the empty entry at
     * position 0, and optional fields always pass.
     */
    override fun isFieldFilled(): Boolean {
        return if (mIsRequired) {
            spinner.selectedItemPosition > 0
        } else {
            true
        }
    }

    /**
     * Labels turn red and the inherited error translate animation runs on the whole field, then
     * setNormalState restores the initField colours 2500 ms later.
     */
    override fun animateFieldError() {
        setErrorState()
        processErrorTranslateAnimationWithView(this)
        Handler().postDelayed(
            { setNormalState() },
            2500
        )
    }

    /**
     * Returns to the empty entry, which isFieldFilled treats as unfilled for required fields.
     */
    override fun cleanField() {
        spinner.setSelection(0)
    }

    private fun setErrorState() {
        topPlaceholderTextView?.setTextColor(Color.RED)
        instructionsTextView?.setTextColor(Color.RED)
    }

    private fun setNormalState() {
        topPlaceholderTextView?.setTextColor(mFieldTextColor)
        instructionsTextView?.setTextColor(mFieldSubtitleColor)
    }

    /**
     * A choice from the fixed list has no pattern to check, so this always passes.
     */
    override fun isRegexOK(): Boolean {
        return true
    }

    /**
     * Builds a fragment such as "<mId>":"M", with the value passed through cleanQuotes before it
     * is wrapped in quotes.
     */
    private fun formatToJson(value: String): String {
        return "\"" + mId + "\":" + "\"" + cleanQuotes(value) + "\""
    }

    /**
     * Position 0 exports an empty string value; the whole result is empty only when nothing is
     * selected or the adapter has no items.
     */
    override fun getFieldData(): String {
        return if (spinner.selectedItemPosition >= 0 && mAdapter!!.count > 0) {
            formatToJson(mAdapter!!.getItem(spinner.selectedItemPosition))
        } else ""

    }

}
