/*
 * Holds an e-mail field and a password field, each with its own input validator. initUI styles
 * them, fills them from the view model's sign-up data, and only then adds the watchers. Every edit
 * copies both fields into that data object. It then debounces the publishing: only the last edit
 * within TIME_TO_UPDATE_MULTIPLE is flagged for the server and set back on the live data.
 * validateInputData checks that data, not the field views.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView.Companion.TIME_TO_UPDATE_MULTIPLE
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Sign-up form of a guest's checkout when the shop asks an account: the e-mail address and the
 * password of the account made at payment. Each change goes to the view model's sign-up data.
 */
class CommerceCheckoutSignupFormView(context: Context) : CommerceCheckoutBaseView(context) {

    val titleTextView = GBTextView(context)
    val emailField = GBProfileBasicField(context)
    val passwordField = GBProfileBasicField(context)
    /**
     * Posts run on the main thread, where LiveData's value may be set.
     */
    private val mUpdateDelayHandler = Handler(Looper.getMainLooper())

    init {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.addView(titleTextView)
        container.addView(emailField)
        container.addView(passwordField)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType))
        titleTextView.text = Languages.getCommerceCheckoutCreateAccount()
        val uiParams = GBAbsField.UIParams().apply {
            // Colour 0 is fully transparent.
            mFieldBackgroundColor = 0
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }
        emailField.initField(uiParams, true)
        emailField.setLabel(Languages.getEmail())
        emailField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        passwordField.initField(uiParams, true)
        passwordField.setLabel(Languages.getPassword())
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        passwordField.editTextContainer.inputValidators.add(GBPasswordLengthInputValidator(CommerceCheckoutSignupData.PASSWORD_MIN_LENGTH))
        // The fields are filled before the watchers are added, so this prefill is not sent as an
        // edit.
        mViewModel?.signupLiveData?.value?.let {
            emailField.setText(it.email)
            passwordField.setText(it.password)
        }
        emailField.editText.addTextChangedListener(onTextWatch())
        passwordField.editText.addTextChangedListener(onTextWatch())
    }

    private fun onTextWatch(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val liveData = mViewModel?.signupLiveData ?: return
            // An existing data object is changed in place right away, while a new one only reaches
            // the live data when the delayed post runs.
            val data = liveData.value ?: CommerceCheckoutSignupData()
            data.email = emailField.fieldData
            data.password = passwordField.editText.text.toString()
            // As the optional sign-up form does, only the last edit within a second goes to the order
            mUpdateDelayHandler.removeCallbacksAndMessages(null)
            // The handler is shared, so clearing its callbacks drops any update still pending from
            // either field.
            mUpdateDelayHandler.postDelayed({
                data.updateToServer = true
                liveData.value = data
            }, TIME_TO_UPDATE_MULTIPLE)
        }
    }

    /**
     * Shows the error of each field that isn't valid; with a view, only of that field.
     */
    fun validateInputData(view: View?) {
        // When the live data has no value yet, this checks a fresh empty object, so both fields
        // count as invalid.
        val data = mViewModel?.signupLiveData?.value ?: CommerceCheckoutSignupData()
        // A null view checks every field, while a given view checks only its own field. An empty
        // e-mail gets the "required" message and any other invalid one gets the "invalid" message.
        if (!data.isEmailValid && (view == null || view == emailField)) {
            emailField.animateFieldError(if (data.email.isEmpty()) Languages.getShopErrorEmailRequired() else Languages.getShopInvalidEmailError())
        }
        if (!data.isPasswordValid && (view == null || view == passwordField)) {
            // A password shorter than PASSWORD_MIN_LENGTH (8) gets the length error with that
            // minimum.
            passwordField.animateFieldError(Languages.getPasswordLengthError(CommerceCheckoutSignupData.PASSWORD_MIN_LENGTH))
        }
    }
}
