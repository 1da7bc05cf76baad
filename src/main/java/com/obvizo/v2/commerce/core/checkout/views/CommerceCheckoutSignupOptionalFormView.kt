/*
 * Builds the optional account-creation part of checkout: a toggle line and a password field whose
 * input is pushed into shared signup data. The three constructors inflate the same layout and look
 * up the views. initUI must run next, because it binds mSignupDataLiveData from the view model and
 * styles the field from design settings. After that, each keystroke writes the password into the
 * current signup data at once. Observers are notified only after typing pauses for
 * TIME_TO_UPDATE_MULTIPLE. validateInputData and isPasswordValid read that same data.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.lifecycle.MutableLiveData

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutSignupOptionalFormView : CommerceCheckoutBaseView {

    /**
     * Assigned only in initUI; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData>

    lateinit var passwordToggle: CommerceCheckoutToggleLineView
    lateinit var passwordBaseContainer: FrameLayout
    lateinit var passwordContainer: LinearLayout
    lateinit var passwordField: GBProfileBasicField

    /**
     * The no-argument Handler binds to the constructing thread's Looper; it debounces publishing
     * of signup data.
     */
    val mUpdateDelayHandler = Handler()

    /**
     * Each constructor inflates the layout into this view and looks up the four children; the ids
     * must exist there with the declared types or the lookups fail.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)
        passwordField = findViewById(R.id.view_edt_password_input)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)
        passwordField = findViewById(R.id.view_edt_password_input)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)
        passwordField = findViewById(R.id.view_edt_password_input)
    }

    fun initUI(uiParams: UIParams) {
        initUI(uiParams.sectionId)
        setBackgroundColor(uiParams.backgroundColor)

        // The double-bang throws a NullPointerException if the view model is absent or its signup
        // data is null.
        mSignupDataLiveData = mViewModel?.signupLiveData!!

        // TOGGLE VIEWS
        passwordToggle.initUI(
            Languages.getCommerceCheckoutCreateAccount(),
            uiParams.labelFont,
            uiParams.toggleColor,
            uiParams.selectedToggleColor,
            uiParams.isRtl)

        // FIELDS PARAMS
        val fieldUIParams = GBAbsField.UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(uiParams.sectionId, designType)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, designType)
        fieldUIParams.apply {
            // A colour int of 0 is fully transparent, so the field shows this view's background.
            mFieldBackgroundColor = 0
            mFieldTextFont = subtitleFont
            // Label and border both take the text font colour, while the typed text uses the
            // subtitle font.
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = uiParams.isRtl
        }

        passwordField.initField(fieldUIParams, true)
        passwordField.editText.setTextColor(uiParams.editTextColor)
        passwordField.editText.setHintTextColor(uiParams.editTextHintColor)

        passwordField.setLabel(Languages.getPassword())
        // The watcher ignores the view it is given and always reads passwordField.
        passwordField.editText.addTextChangedListener(onTextWatch(passwordField))
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        //Remove default monospace TypeFace
        passwordField.editText.setTypeface(null)
        // The minimum of 8 matches the 8 passed to the error message in validateInputData; change
        // both together.
        passwordField.editTextContainer.inputValidators.add(GBPasswordLengthInputValidator(8))
    }

    fun isPasswordValid(): Boolean {
        if (mSignupDataLiveData != null) {
            // Delegates to the signup data; the double-bang throws if the live data holds no
            // value.
            return mSignupDataLiveData.value?.isPasswordValid()!!
        }
        return false
    }

    fun validateInputData(view: View? = null) {
        // Validation runs only while account creation is active; a null view checks every field,
        // and any view other than passwordField skips the password check.
        if (mViewModel?.mIsCreateAccountActive?.value!!) {
            if (!mSignupDataLiveData.value!!.isPasswordValid() && (view == null || view == passwordField)) {
                passwordField.animateFieldError(Languages.getPasswordLengthError(8))
            }
        }
    }

    fun onTextWatch(view: View): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancelling pending posts keeps only the last one. For example, three keystrokes
                // 200 ms apart publish once, 1000 ms after the third.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)
                val data = mSignupDataLiveData.value
                if (null != data)
                    data.apply {
                        // The password is written into the object already held by the live data,
                        // so value readers see it before observers are notified.
                        password = passwordField.fieldData
                    }

                mUpdateDelayHandler.postDelayed({
                    // Focus is read before the assignment, because setting the value notifies
                    // observers at once and they may move focus; if the field had focus, it is
                    // asked for again.
                    val hasFocus = passwordField.hasFocus()
                    // If there was no data when the text changed, this publishes null.
                    mSignupDataLiveData.value = data
                    if (hasFocus)
                        passwordField.editTextContainer.askFocus()
                }, TIME_TO_UPDATE_MULTIPLE)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
    }

    /**
     * Styling inputs for initUI; the colour fields are packed colour ints.
     */
    data class UIParams(
            val sectionId: String,

            @ColorInt
            val backgroundColor: Int,

            // LABEL TOGGLE
            @ColorInt
            val toggleColor: Int,

            @ColorInt
            val selectedToggleColor: Int,

            val labelFont: GBSettingsFont,

            @ColorInt
            val editTextColor: Int,

            @ColorInt
            val editTextHintColor: Int,

            val isRtl : Boolean) : BaseUIParameters()

    companion object {
        /**
         * Debounce delay in milliseconds between the last keystroke and publishing the signup
         * data.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }
}
