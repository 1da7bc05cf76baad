/*
 * Shows a price input as a GBMatEditText between a currency code and a currency glyph, with
 * optional instructions below it. The placeholder goes either into a label above or into the input
 * hint. The constructors inflate the layout and look up the three child views, then initField sets
 * them up from Settings and the inherited field styling, and it must run before the field is
 * shown. Validation accepts any text that parses as a float once commas become dots, and
 * getFieldData exports the raw text as a quoted JSON key/value fragment keyed by mId.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.data.Settings

class GBMatFieldPrice : GBMatFieldCommon {

    var topPlaceholderTextView: TextView
    var priceEditText: GBMatEditText
    var instructionsTextView: TextView

    /**
     * Each constructor repeats the same inflate-and-lookup, so the view properties are assigned
     * however the view is created.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_price, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_price, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_price, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        priceEditText.apply {
            initDefaultMaterialTextFont()
            setColors(
                GBUIColor(mFieldBorderColor),
                GBUIColor(mFieldInsideTextColor)
            )
            editText.setTextColor(mFieldInsideTextColor)
            // Numeric keyboard with a decimal mark allowed; isRegexOK still parses the text itself
            // and accepts a comma as the decimal mark.
            editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            // Required prices also get a mandatory validator inside the edit text, apart from
            // isFieldFilled.
            if (mIsRequired) {
                inputValidators.add(GBMandatoryFieldInputValidator())
            }

            setRTL(mIsRtl)

            leftIndicator.setText(
                Settings.getGbsettingsSectionsFieldsCurrencycode(
                    sectionId,
                    fieldId
                )
            )
            leftIndicator.textView.setTextColor(mFieldSubtitleColor)
            // Each indicator is sized to its own text instead of the width from the layout.
            val paramsLeft = leftIndicator.textView.layoutParams
            paramsLeft.width = ViewGroup.LayoutParams.WRAP_CONTENT
            leftIndicator.textView.layoutParams = paramsLeft

            rightIndicator.setText(
                Settings.getGbsettingsSectionsFieldsCurrencyglyph(
                    sectionId,
                    fieldId
                )
            )
            rightIndicator.textView.setTextColor(mFieldSubtitleColor)
            val paramsRight = rightIndicator.textView.layoutParams
            paramsRight.width = ViewGroup.LayoutParams.WRAP_CONTENT
            rightIndicator.textView.layoutParams = paramsRight

            // This branch sets the final indicator texts: left to right shows code, input, glyph
            // (e.g. EUR 12.50 €), and RTL swaps them so that the glyph sits on the left.
            if (mIsRtl) {
                leftIndicator.setText(
                    Settings.getGbsettingsSectionsFieldsCurrencyglyph(
                        sectionId,
                        fieldId
                    )
                )
                rightIndicator.setText(
                    Settings.getGbsettingsSectionsFieldsCurrencycode(
                        sectionId,
                        fieldId
                    )
                )
                // Inside apply, layoutParams belongs to priceEditText, so in RTL the input is
                // pinned to the parent's end edge; the cast requires a RelativeLayout parent.
                val params = layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams = params
            } else {
                leftIndicator.setText(
                    Settings.getGbsettingsSectionsFieldsCurrencycode(
                        sectionId,
                        fieldId
                    )
                )
                rightIndicator.setText(
                    Settings.getGbsettingsSectionsFieldsCurrencyglyph(
                        sectionId,
                        fieldId
                    )
                )
            }
        }

        // With placeholder-on-top the placeholder becomes the label above; otherwise it becomes
        // the input hint and the top label keeps its inflated state.
        if (Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)) {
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
        } else {
            priceEditText.setHint(
                Settings.getGbsettingsSectionsFieldsPlaceholder(
                    sectionId,
                    fieldId,
                    mIsRequired
                )
            )
        }

        if (Utils.isStringValid(mInstructions)) {
            instructionsTextView.apply {
                // Anchors the instructions below the input before showing them; with no
                // instructions the view is left untouched.
                val params = layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.BELOW, priceEditText.id)
                layoutParams = params

                visibility = View.VISIBLE
                textSize = mFieldSubtitleSize.toFloat()
                setTextColor(mFieldSubtitleColor)
                typeface = mFieldSubtitleTypeface
                text = mInstructions
                gravity = when (mIsRtl) {
                    true -> Gravity.END
                    false -> Gravity.START
                }
            }
        }
    }

    /**
     * Writes the current text back through setText, so the edit text's setText handling runs again
     * with the same content.
     */
    override fun refreshDisplayedContent() {
        priceEditText.setText(priceEditText.text)
    }

    /**
     * Commas become dots before parsing, so "12,50" passes as 12.5, while "1,234.50" becomes
     * "1.234.50" and fails; any exception, including one on empty text, gives false.
     */
    override fun isRegexOK(): Boolean {
        return try {
            priceEditText.text.replace(",", ".").toFloat()
            true
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Depends only on the text passing Utils.isStringValid, whether or not the field is required.
     */
    override fun isFieldFilled(): Boolean {
        return Utils.isStringValid(priceEditText.text)
    }

    override fun animateFieldError() {
        priceEditText.animateFieldError()
    }

    override fun cleanField() {
        priceEditText.clearText()
    }

    /**
     * The value is inserted as typed, without quote cleaning or comma conversion, e.g.
     * "<mId>":"12,50".
     */
    private fun formatToJson(value: String?): String {
        return "\"" + mId + "\":" + "\"" + value + "\""
    }

    override fun getFieldData(): String {
        return formatToJson(priceEditText.text)
    }
}
