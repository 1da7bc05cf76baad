/*
 * Abstract form field that shows a picker button, which the user taps rather than types into, with
 * an optional placeholder above it and optional instructions text. Each constructor inflates the
 * same layout into this view and binds its four child views. initField then styles those views
 * from inherited colours, fonts, sizes and the RTL flag, and lets the subclass wire the button
 * click. Subclasses supply managePickerButtonClick and refreshData, and refreshDisplayedContent
 * simply forwards to refreshData.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.data.Settings

abstract class GBMatFieldBasePicker : GBMatFieldCommon
{
    // These views are bound in every constructor right after inflation; setOnClickListener checks
    // isInitialized because it can run before that binding.
    lateinit var topPlaceholderTextView    : TextView
    lateinit var instructionsTextView      : TextView
    lateinit var pickerButton              : GBMatEditText
    lateinit var overlayView               : View

    constructor(pContext: Context?): super(pContext)
    {
        val inflater = LayoutInflater.from(pContext)
        // attachToRoot is true, so the layout's children are added under this view and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.gb_mat_field_base_picker, this, true)

        topPlaceholderTextView = findViewById<TextView>(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById<TextView>(R.id.view_field_instructions)
        pickerButton = findViewById<GBMatEditText>(R.id.view_field_picker_button)
        overlayView = findViewById<View>(R.id.view_overlay)
    }

    constructor(pContext: Context?, pAttributeSet: AttributeSet?): super(pContext, pAttributeSet)
    {
        val inflater = LayoutInflater.from(pContext)
        inflater.inflate(R.layout.gb_mat_field_base_picker, this, true)

        topPlaceholderTextView = findViewById<TextView>(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById<TextView>(R.id.view_field_instructions)
        pickerButton = findViewById<GBMatEditText>(R.id.view_field_picker_button)
        overlayView = findViewById<View>(R.id.view_overlay)
    }

    constructor(pContext: Context?, pAttributeSet: AttributeSet?, pDefStyleAttr: Int): super(pContext, pAttributeSet, pDefStyleAttr)
    {
        val inflater = LayoutInflater.from(pContext)
        inflater.inflate(R.layout.gb_mat_field_base_picker, this, true)

        topPlaceholderTextView = findViewById<TextView>(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById<TextView>(R.id.view_field_instructions)
        pickerButton = findViewById<GBMatEditText>(R.id.view_field_picker_button)
        overlayView = findViewById<View>(R.id.view_overlay)
    }

    override fun initField(pSectionKey: String?, pFieldKey: String?)
    {
        // The parent call runs before any styling here, because the inherited m-prefixed values
        // read below belong to the parent class.
        super.initField(pSectionKey, pFieldKey)

        // We init the picker button
        pickerButton.apply {
            initDefaultMaterialTextFont()
            setColors(
                    GBUIColor(mFieldBorderColor),
                    GBUIColor(mFieldInsideTextColor))
            getEditText().setTextColor(mFieldInsideTextColor)
            setRTL(mIsRtl)
        }

        // This call comes after the button is styled, so the subclass receives a fully set-up
        // button.
        managePickerButtonClick()

        // We init the top placeholder
        if(Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(pSectionKey, pFieldKey, mIsRequired)))
        {
            // This block only runs when Settings returns a valid placeholder for this section key,
            // field key and required flag; otherwise the view keeps its layout defaults.
            topPlaceholderTextView.apply {
                textSize = mFieldTextSize.toFloat()
                setTextColor(mFieldTextColor)
                setTypeface(mFieldTextTypeface)
                text = Settings.getGbsettingsSectionsFieldsPlaceholder(pSectionKey, pFieldKey, mIsRequired)
                visibility = View.VISIBLE
                gravity = Gravity.START

                if(mIsRtl)
                {
                    // In RTL mode this replaces the START gravity set just above.
                    gravity = Gravity.END
                }
            }
        }

        // We init the instructions
        if(Utils.isStringValid(mInstructions))
        {
            instructionsTextView.apply {
                textSize = mFieldSubtitleSize.toFloat()
                setTextColor(mFieldSubtitleColor)
                typeface = mFieldSubtitleTypeface
                text = mInstructions
                gravity = Gravity.START
            }

            if(mIsRtl)
            {
                instructionsTextView.gravity = Gravity.END
            }
        }
        else
        {
            // Without instructions, the view is collapsed to zero height and zero bottom margin
            // rather than hidden. The cast assumes a RelativeLayout parent, and the params are set
            // back on the view so the change is applied.
            instructionsTextView.layoutParams.also {
                val layoutParams  = it as RelativeLayout.LayoutParams
                layoutParams.height = 0
                layoutParams.bottomMargin = 0
                instructionsTextView.layoutParams = layoutParams
            }
        }
    }

    override fun animateFieldError()
    {
        // not used here
    }

    override fun cleanField()
    {
        // not used here
    }

    protected override fun isFieldFilled(): Boolean
    {
        // Nothing is typed into this field, so both the filled check and the regex check always
        // report success.
        return true
    }

    protected override fun isRegexOK(): Boolean
    {
        return true
    }

    // Taps go to the overlay placed over the picker instead of to this view. The edit text is made
    // unfocusable so touching it opens no keyboard. A listener passed before binding is ignored.
    override fun setOnClickListener(pOnclickListener: OnClickListener?)
    {
        // May be called before the views are bound
        if(this::pickerButton.isInitialized
            && this::overlayView.isInitialized)
        {
            pickerButton.getEditText().isFocusable = false
            pickerButton.getEditText().isFocusableInTouchMode = false
            overlayView.visibility = View.VISIBLE
            overlayView.setOnClickListener(pOnclickListener)
        }
    }

    protected abstract fun managePickerButtonClick()

    protected abstract fun refreshData()

    override fun refreshDisplayedContent()
    {
        refreshData()
    }

}
