/*
 * A single text-entry form field wrapped around a GBMatEditText. Each constructor inflates the
 * layout and binds the placeholder label, the edit text and the instructions label. initField then
 * styles these views from inherited settings, puts the placeholder either above the field or in
 * its hint, and sets the input type and validators from mFieldType. isRegexOK runs the validators
 * attached in initField when the field is required, and builds new ones per type when it is
 * optional. getFieldData emits the entered text as a quoted key-value fragment keyed by mId, so
 * initField must run before validation or data export.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPhoneNumberInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBWebsiteInputValidator
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

class GBMatFieldBasic : GBMatFieldCommon {

    lateinit var topPlaceholderTextView: TextView
    lateinit var editText: GBMatEditText
    lateinit var instructionsTextView: TextView
    /**
     * Id that initField copies onto the inner EditText; setChildId stores one more than the id it
     * receives, so setChildId(10) leaves 11 here.
     */
    var childViewId = 0

    /**
     * Every constructor inflates the same layout into this view and binds the three children, so
     * the lateinit fields are set before initField or any other member touches them.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.gb_mat_field_basic, this)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.gb_mat_field_basic, this)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.gb_mat_field_basic, this)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    /**
     * Calling this more than once appends the required-field validator again, because
     * setEditTextInput adds to inputValidators rather than replacing them.
     */
    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        editText.apply {
            initDefaultMaterialTextFont()
            setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
            // Inside apply, editText resolves to the GBMatEditText's own inner EditText, so this
            // line and the id assignment below target the inner field, not the wrapper.
            editText.setTextColor(mFieldInsideTextColor)
            setRTL(mIsRtl)
            editText.id = childViewId

            setEditTextInput()

            // The placeholder is shown in only one place: in the separate label above the field
            // when the setting is on, otherwise as the edit text's hint.
            val placegolderOnTop = Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)
            if (placegolderOnTop) {
                topPlaceholderTextView.apply {
                    setTextSize(mFieldTextSize)
                    setTextColor(mFieldTextColor)
                    typeface = mFieldTextTypeface
                    text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
                    visibility = View.VISIBLE

                    // Label alignment follows the RTL flag: END for right-to-left, START
                    // otherwise.
                    gravity = if (mIsRtl) Gravity.END else Gravity.START
                }
            }
            else {
                setHint(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))
            }

            // The instructions label is shown and styled only when mInstructions passes
            // Utils.isStringValid; otherwise it keeps its layout state.
            if (Utils.isStringValid(mInstructions)) {
                instructionsTextView.apply {
                    layoutParams = layoutParams as LinearLayout.LayoutParams
                    visibility = View.VISIBLE
                    textSize = mFieldSubtitleSize
                    setTextColor(mFieldSubtitleColor)
                    typeface = mFieldSubtitleTypeface
                    text = mInstructions
                    gravity = if (mIsRtl) Gravity.END else Gravity.START
                }
            }
        }
    }

    /**
     * Assigns the current text back to itself, so whatever the wrapper does on setText runs again
     * with the content unchanged.
     */
    override fun refreshDisplayedContent() {
        editText.setText(editText.text)
    }

    /**
     * Sets keyboard type and line mode from mFieldType, and appends the matching validator only
     * for required fields; optional fields get no validators here and are checked in
     * isOptionalFieldValid. Types not listed keep whatever the layout defines.
     */
    private fun setEditTextInput() {
        when (mFieldType) {
            FormsFieldType.MAIL    -> {
                editText.editText.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS or
                        InputType.TYPE_CLASS_TEXT
                if (mIsRequired) {
                    editText.inputValidators.add(GBEmailInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.setSingleLine()
            }
            FormsFieldType.NAME   -> {
                editText.editText.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                        InputType.TYPE_CLASS_TEXT
                if (mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.setSingleLine()
            }
            FormsFieldType.WEBSITE   -> {
                editText.editText.inputType = InputType.TYPE_TEXT_VARIATION_URI or
                        InputType.TYPE_CLASS_TEXT
                if (mIsRequired) {
                    editText.inputValidators.add(GBWebsiteInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.setSingleLine()
            }
            FormsFieldType.NUMBER -> {
                // Numeric keyboard allowing a sign and a decimal separator; commas are turned into
                // dots later, in validation and in getFieldData.
                editText.editText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        InputType.TYPE_NUMBER_FLAG_SIGNED or
                        InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_VARIATION_NORMAL
                if (mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.setSingleLine()
            }
            FormsFieldType.PHONE     -> {
                editText.editText.inputType = InputType.TYPE_CLASS_PHONE

                if (mIsRequired) {
                    editText.inputValidators.add(GBPhoneNumberInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.setSingleLine()
            }
            FormsFieldType.PARAGRAPH -> {
                if (mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.setSingleLine(false)
                // Without this flag the keyboard may replace Enter with an editor action; with it,
                // Enter stays a plain key in this multi-line field, which shows at least two
                // lines.
                editText.editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                editText.editText.minLines = 2
            }
            FormsFieldType.SINGLE_LINE -> {
                if (mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.setSingleLine()
            }

            else -> {}
        }
    }

    /**
     * Validation always sees the trimmed text.
     */
    override fun isRegexOK(): Boolean {
        val text = editText.text.trim().toString()
        return if (mIsRequired) {
            isRequiredFieldValid(text)
        } else {
            isOptionalFieldValid(text)
        }
    }

    /**
     * Checks the trimmed text with Utils.isStringValid, so leading and trailing whitespace is
     * ignored.
     */
    override fun isFieldFilled(): Boolean {
        return Utils.isStringValid(editText.text.trim().toString())
    }

    override fun animateFieldError() {
        editText.animateFieldError()
    }

    override fun cleanField() {
        editText.clearText()
    }

    /**
     * Reads the untrimmed inner text; for NUMBER a comma becomes a dot, so input 3,5 reaches
     * formatToJson as 3.5.
     */
    override fun getFieldData(): String {
        return if (mFieldType == FormsFieldType.NUMBER) formatToJson(editText.editText.text.toString().replace(",", "."))
        else formatToJson(editText.editText.text.toString())
    }

    /**
     * For NUMBER, commas become dots and the result must parse as a Float before any validator
     * runs: 1,000 becomes 1.000 and passes as 1.0, while 12abc returns false. The normalized value
     * is then checked against the validators attached by setEditTextInput.
     */
    private fun isRequiredFieldValid(text: String): Boolean {
        var value = text
        if (mFieldType == FormsFieldType.NUMBER) {
            value = text.replace(",", ".")
            try {
                value.toFloat()
            } catch (e: Exception) {
                return false
            }
        }
        return !editText.inputValidators.hasError(value)
    }

    /**
     * A new validator is built on every call. For NUMBER, text that does not parse as a Float
     * returns false, and this includes empty text, because toFloat throws on an empty string.
     */
    private fun isOptionalFieldValid(text: String): Boolean {
        return when (mFieldType) {
            FormsFieldType.MAIL      -> GBEmailInputValidator().isInputValid(text)
            FormsFieldType.WEBSITE   -> GBWebsiteInputValidator().isInputValid(text)
            FormsFieldType.NUMBER    -> {
                val value = text.replace(",", ".")
                try {
                    value.toFloat()
                } catch (e: Exception) {
                    return false
                }
                GBNotEmptyInputValidator().isInputValid(value)
            }
            FormsFieldType.PHONE     -> GBPhoneNumberInputValidator().isInputValid(text)
            else                     -> GBNotEmptyInputValidator().isInputValid(text)
        }
    }

    /**
     * Produces a "key":"value" pair with mId as the key, after passing the value through the
     * inherited cleanQuotes; no surrounding braces are added.
     */
    private fun formatToJson(value: String): String {
        return "\"${mId}\":\"${cleanQuotes(value)}\""
    }

    /**
     * Gives the inner EditText this id at once, but initField later overwrites it with the stored
     * id + 1, so calling this before initField leaves the inner field with id + 1.
     */
    fun setChildId(id: Int) {
        childViewId = id+1

        editText?.let {
            it.editText.id = id
        }
    }

    fun setText(text: String) {
        editText.setText(text)
    }

    /**
     * Returns the platform EditText held inside the GBMatEditText wrapper, not the wrapper itself.
     */
    fun getBasicEditText(): EditText {
        return editText.editText
    }
}
