/*
 * Builds the checkout promo code section: a toggle line, a code input with an error label, and an
 * apply button, all inflated from one layout. Turning the toggle on reveals the input and raises
 * the keyboard. Turning it off hides the input, clears it and passes an empty string to
 * onApplyClickListener. An apply, from the button or the keyboard's Done key, either shows a
 * required-field error or hands the typed code to the listener. Errors posted to the section's
 * shared view model are shown only after an apply attempt. initUI must run after construction, and
 * the context must be a FragmentActivity.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * Acts as the switch listener of toggleLineView, so onCheckedChanged below decides when the input
 * is visible.
 */
class CommerceCheckoutPromoteCodeContainer: RelativeLayout, CompoundButton.OnCheckedChangeListener {

    lateinit var enterCodeContainer: LinearLayout
    lateinit var enterCodeBaseContainer: FrameLayout
    lateinit var codeContainer: LinearLayout
    lateinit var enterCodeEditText: GBMatEditText
    lateinit var errorContainer: GBLinearLayout
    lateinit var errorTextView: GBTextView
    lateinit var applyCouponButton: GBButtonIcon
    lateinit var toggleLineView: CommerceCheckoutToggleLineView

    /**
     * Receives the typed code on apply, or an empty string when the toggle is switched off.
     */
    var onApplyClickListener: ((String) -> Unit)? = null
    /**
     * Gate for showing errors, set by each apply attempt and cleared once an error is shown or the
     * toggle is switched on; LiveData values that arrive while it is false are dropped.
     */
    var shouldUpdateErrorMessage = false

    /**
     * All three constructors repeat the same inflation and lookups, so any change to the layout
     * ids must be made in each one.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeContainer = findViewById(R.id.view_code_container)
        enterCodeEditText = findViewById(R.id.view_edt_entercode_input)
        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)
        applyCouponButton = findViewById(R.id.view_btn_apply_coupon)
        toggleLineView = findViewById(R.id.view_toggle_container)
        toggleLineView.setSwitchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeContainer = findViewById(R.id.view_code_container)
        enterCodeEditText = findViewById(R.id.view_edt_entercode_input)
        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)
        applyCouponButton = findViewById(R.id.view_btn_apply_coupon)
        toggleLineView = findViewById(R.id.view_toggle_container)
        toggleLineView.setSwitchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeContainer = findViewById(R.id.view_code_container)
        enterCodeEditText = findViewById(R.id.view_edt_entercode_input)
        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)
        applyCouponButton = findViewById(R.id.view_btn_apply_coupon)
        toggleLineView = findViewById(R.id.view_toggle_container)
        toggleLineView.setSwitchListener(this)
    }

    data class UIParams(val sectionId: String?,
                        @ColorInt val backgroundColor: Int,
                        @ColorInt val toggleColor: Int,
                        @ColorInt val selectedToggleColor: Int,
                        val labelFont: GBSettingsFont,
                        @ColorInt val editTextNormalColor: Int,
                        @ColorInt val editTextColor: Int,
                        @ColorInt val editTextHintColor: Int,
                        val applyButtonSettings: GBSettingsButton,
                        val isRtl: Boolean
    )

    /**
     * Calling this more than once adds a second text watcher and a second LiveData observer, which
     * would act on the same events twice.
     */
    fun initUI(uiParams: UIParams) {

        /**
         * The view model is keyed by sectionId and scoped to the activity, so views that share a
         * sectionId also share its error LiveData; the cast throws if the context is not a
         * FragmentActivity.
         */
        val model = ViewModelProviders.of(context as FragmentActivity)
                      .get(uiParams.sectionId!!, CommerceCheckoutViewModel::class.java)

        errorContainer.setIsRtl(uiParams.isRtl)
        setBackgroundColor(uiParams.backgroundColor)

        toggleLineView.initUI(Languages.getCommerceCheckoutPromo(),
                uiParams.labelFont,
                uiParams.toggleColor,
                uiParams.selectedToggleColor,
                uiParams.isRtl)

        val normalColor = GBUIColor(uiParams.editTextNormalColor)
        val editTextColor = GBUIColor(uiParams.editTextColor)
        enterCodeEditText.editText.setTextColor(uiParams.editTextColor)
        enterCodeEditText.editText.setHintTextColor(uiParams.editTextHintColor)
        enterCodeEditText.setHint(Languages.getCommerceCheckoutEnterPromo())
        enterCodeEditText.setRTL(uiParams.isRtl)
        enterCodeEditText.setColors(normalColor, editTextColor)

        enterCodeEditText.editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Editing hides the error text as soon as the user starts correcting the code.
                errorTextView.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }
        })
        enterCodeEditText.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Done key acts as apply, and returning true consumes it; other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyCouponCodeClick()
                    return true
                }
                return false
            }
        })
        enterCodeEditText.editText.inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT

        applyCouponButton.styleButtonWithLevel(1, uiParams.applyButtonSettings)
        applyCouponButton.setText(Languages.getCommerceCheckoutApplyCode())
        applyCouponButton.setOnClickListener{
            applyCouponCodeClick()
        }

        /**
         * The activity is the lifecycle owner, so this observer stays registered for the
         * activity's lifetime rather than the view's.
         */
        model?.mErrorMessageLiveData!!.observe(context as LifecycleOwner, Observer<String> { message ->
            displayErroCodeMessage(message)
        })
    }

    /**
     * Sets the gate before validating, so either the local required-field error or a later view
     * model error can be shown for this attempt.
     */
    fun applyCouponCodeClick() {
        val fieldValue = enterCodeEditText.editText.text.toString()
        shouldUpdateErrorMessage = true
        // Utils.isStringValid decides what counts as empty; a rejected value never reaches
        // onApplyClickListener.
        if (!Utils.isStringValid(fieldValue)) {
            displayErroCodeMessage(Languages.getShopErrorFieldRequired())
        } else {
            onApplyClickListener?.invoke(fieldValue)

        }
    }

    /**
     * Shows a message only when it passes Utils.isStringValid and an apply is pending. For
     * example, if apply is pressed with an empty field, the required error is shown and the gate
     * closes, so a view model error that follows is ignored until the next apply.
     */
    fun displayErroCodeMessage(message: String?) {
        if (Utils.isStringValid(message) && shouldUpdateErrorMessage) {
            errorTextView.text = message
            errorTextView.visibility = View.VISIBLE
            // Closing the gate here limits each apply attempt to one shown error.
            shouldUpdateErrorMessage = false
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val inputMethodManager: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(isChecked) {
            enterCodeEditText.askFocus()
            // Reopening the input closes the gate, so an error that is still pending from an
            // earlier attempt is not shown.
            shouldUpdateErrorMessage = false
            // SHOW_FORCED asks the input method to show the keyboard for the newly focused field.
            inputMethodManager.showSoftInput(enterCodeEditText, InputMethodManager.SHOW_FORCED)
            enterCodeContainer.visibility = View.VISIBLE
        } else {
            inputMethodManager.hideSoftInputFromWindow(enterCodeEditText.windowToken, 0)
            enterCodeContainer.visibility = View.GONE
            // Clearing the text also fires the text watcher, which hides any visible error.
            enterCodeEditText.setText("")

            // An empty string tells the listener that no code is entered now that the section is
            // closed.
            onApplyClickListener?.invoke("")
        }
    }

}
