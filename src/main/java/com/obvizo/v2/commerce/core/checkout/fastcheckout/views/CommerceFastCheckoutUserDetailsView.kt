/*
 * Shows the fast-checkout customer's name, email and phone from the order held in the view model's
 * order LiveData, and offers editable first name, last name and phone fields. initUI must run
 * after the view model is attached: it takes the order LiveData, styles the fields from section
 * design settings, configures the fields, then fills the summary texts. Field edits are written
 * back into the same GBOrder object and pushed through the LiveData, debounced by a Handler so the
 * order is flagged for a server update one second after typing stops. getFieldViewWithError and
 * displayFieldError let the checkout find and show invalid fields before submitting.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsView : CommerceFastCheckoutBaseView {

    /**
     * Assigned from the view model in initUI; because it is lateinit, any read before that, or
     * after initUI found the view model's LiveData null, throws.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    lateinit var userDetailsContainer: GBLinearLayout
    lateinit var userName: GBTextView
    lateinit var userEmail: GBTextView
    lateinit var userPhoneNumber: GBTextView
    lateinit var firstNameField: GBProfileBasicField
    lateinit var lastNameField: GBProfileBasicField
    lateinit var phoneNumberField: GBProfileBasicField
    /**
     * One watcher shared by all three fields; it only touches the field views inside its
     * callbacks, which run after the constructor body has assigned them.
     */
    val mTextWatcher: TextWatcher = onTextWatch()
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the view; updateOrderOnServer clears and reuses it to debounce edits.
     */
    val mUpdateOrderDelayHandler = Handler()

    /**
     * All three constructors inflate the same layout into this view and look up the same child
     * views; a null context makes the !! throw.
     */
    constructor(context: Context?) : super(context!!) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)

        userDetailsContainer = findViewById(R.id.fastcheckout_user_details_container)
        userName = findViewById(R.id.view_tv_user_name)
        userEmail = findViewById(R.id.view_tv_user_email)
        userPhoneNumber = findViewById(R.id.view_tv_user_phone_number)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        phoneNumberField = findViewById(R.id.view_tv_phone_number_field)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)

        userDetailsContainer = findViewById(R.id.fastcheckout_user_details_container)
        userName = findViewById(R.id.view_tv_user_name)
        userEmail = findViewById(R.id.view_tv_user_email)
        userPhoneNumber = findViewById(R.id.view_tv_user_phone_number)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        phoneNumberField = findViewById(R.id.view_tv_phone_number_field)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)

        userDetailsContainer = findViewById(R.id.fastcheckout_user_details_container)
        userName = findViewById(R.id.view_tv_user_name)
        userEmail = findViewById(R.id.view_tv_user_email)
        userPhoneNumber = findViewById(R.id.view_tv_user_phone_number)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        phoneNumberField = findViewById(R.id.view_tv_phone_number_field)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // Copied only when the view model's order LiveData is non-null; otherwise mOrderLiveData
        // stays unassigned and the init and fill calls below that read it fail.
        if ((mViewModel as FastCheckoutViewModel?)?.mOrderLiveData != null) {
            mOrderLiveData = (mViewModel as FastCheckoutViewModel?)?.mOrderLiveData!!
        }

        userDetailsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        val textFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )

        val subtitleFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )

        // Shared by all three editable fields: transparent background, subtitle font for the input
        // text, and label and border colors taken from the text font's color.
        val uiParams = GBAbsField.UIParams()
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
            sectionId,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        userName.setGBSettingsFont(subtitleFont)
        userEmail.setGBSettingsFont(subtitleFont)
        userPhoneNumber.setGBSettingsFont(subtitleFont)

        initNameFields(uiParams)
        initPhoneNumberField(uiParams)

        fillViews()
    }

    private fun initNameFields(uiParams: GBAbsField.UIParams) {
        val currentOrder = mOrderLiveData.value
        // Name fields are only asked for when the order does not already carry both names
        var visibility = GBCommerceBaseInfos.FieldVisibility.MANDATORY
        if (Utils.isStringValid(currentOrder?.firstName)
            && Utils.isStringValid(currentOrder?.lastName)
        ) {
            visibility = GBCommerceBaseInfos.FieldVisibility.HIDDEN
        }
        // Only the mandatory case makes the views visible here; in the hidden case this method
        // does not change their visibility itself.
        if (visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            firstNameField.visibility = View.VISIBLE
            lastNameField.visibility = View.VISIBLE
        }

        firstNameField.initField(uiParams, visibility)
        firstNameField.setLabel(Languages.getShopFirstName())
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        firstNameField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // Clears left and right padding of the input background while keeping its top and bottom
        // padding.
        firstNameField.editTextContainer.backgroundView.setPadding(
            0,
            firstNameField.editTextContainer.backgroundView.paddingTop,
            0,
            firstNameField.editTextContainer.backgroundView.paddingBottom
        )

        lastNameField.initField(uiParams, visibility)
        lastNameField.setLabel(Languages.getShopLastName())
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        lastNameField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        lastNameField.editTextContainer.backgroundView.setPadding(
            0,
            lastNameField.editTextContainer.backgroundView.paddingTop,
            0,
            lastNameField.editTextContainer.backgroundView.paddingBottom
        )
    }

    private fun initPhoneNumberField(uiParams: GBAbsField.UIParams) {
        // Falls back to OPTIONAL when the base infos are not loaded yet.
        phoneNumberField.initField(
            uiParams,
            (mViewModel as FastCheckoutViewModel?)?.mCommerceBaseInfosLiveData?.value?.phone_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        )
        // Adds a GBMinimumLengthInputValidator with argument 4; its result is read through
        // inputValidators.hasError in getFieldViewWithError and displayFieldError.
        phoneNumberField.editTextContainer.inputValidators.add(
            GBMinimumLengthInputValidator(4)
        )
        phoneNumberField.setLabel(Languages.getShopPhoneNumber())
        phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE)
        phoneNumberField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // Prefilled from the order's phone; the name fields get no prefill here.
        phoneNumberField.setText(mOrderLiveData.value?.phone)
        phoneNumberField.editTextContainer.backgroundView.setPadding(
            0,
            phoneNumberField.editTextContainer.backgroundView.paddingTop,
            0,
            phoneNumberField.editTextContainer.backgroundView.paddingBottom
        )
    }

    fun fillViews() {
        val currentOrder = mOrderLiveData.value

        // orEmpty keeps nulls out of the text: with both names null the result is a single space,
        // which the check below treats as empty; with only firstName Ann it becomes "Ann " and is
        // shown.
        val fullName: String = (currentOrder?.firstName.orEmpty() + " " + currentOrder?.lastName.orEmpty())
        if (Utils.isStringNonNull(fullName) && !fullName.equals(" ")) {
            userName.text = fullName
        } else {
            // Views hidden here are never set back to VISIBLE by this method, so a later call with
            // more data leaves them hidden.
            userName.visibility = View.GONE
        }

        val email = currentOrder?.email
        if (Utils.isStringNonNull(email)) {
            userEmail.text = email
        } else {
            userEmail.visibility = View.GONE
        }

        val phone = currentOrder?.phone
        if (Utils.isStringNonNull(phone)) {
            userPhoneNumber.text = phone
        } else {
            userPhoneNumber.visibility = View.GONE
        }
    }

    private fun onTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only edits made while one of the three fields has focus count as user input;
                // other text changes pass through without touching the order.
                if (phoneNumberField.hasFocus() || firstNameField.hasFocus() || lastNameField.hasFocus()) {
                    (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(true)

                    (mViewModel as FastCheckoutViewModel?)?.mOrderLiveData!!.value ?: return

                    // The same GBOrder instance held by mOrderLiveData is mutated with the current
                    // text of all three fields, not only the one that changed, then handed to a
                    // delayed update.
                    val currentOrder = mOrderLiveData.value!!
                    currentOrder.firstName = firstNameField.fieldData
                    currentOrder.lastName = lastNameField.fieldData
                    currentOrder.phone = phoneNumberField.fieldData
                    updateOrderOnServer(true, currentOrder)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        }
    }

    fun updateOrderOnServer(withDelay: Boolean, currentOrder: GBOrder) {
        // Dropping every pending runnable first debounces edits: with keystrokes 300 ms apart,
        // each cancels the previous post, and only one runnable runs 1000 ms after the last
        // keystroke.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        // Stored at once with setValue, so this must be called on the main thread; observers see
        // the edited order before the update flag is set.
        mOrderLiveData.value = currentOrder

        // When this view is not VISIBLE the order is stored but never flagged for a server update,
        // and the editing state is left unchanged.
        if (visibility != View.VISIBLE) return

        if (withDelay) {
            val runnable = Runnable {
                (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(false)
                // The flag is set only when at least one editable field is shown; setting the
                // value again makes observers see toUpdateOnServer.
                if (phoneNumberField.visibility == View.VISIBLE
                    || firstNameField.visibility == View.VISIBLE
                    || lastNameField.visibility == View.VISIBLE
                ) {
                    currentOrder.toUpdateOnServer = true
                    mOrderLiveData.value = currentOrder
                }
            }
            mUpdateOrderDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)
        } else {
            (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(false)
            // The immediate path flags the order whatever the field visibility and uses postValue,
            // so observers receive it later on the main thread.
            currentOrder.toUpdateOnServer = true
            mOrderLiveData.postValue(currentOrder)
        }
    }

    /**
     * With the default -1 all three fields are checked in the order first name, last name, phone
     * and the first failing one is returned; a specific id checks only that field, and any other
     * id returns null. The phone field also fails when its validators report an error even if it
     * is otherwise ready.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            return firstNameField
        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            return lastNameField
        }
        if ((fieldId == R.id.view_tv_phone_number_field || fieldId == -1) && (!phoneNumberField.isFieldReadyToBeSent()
                    || phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))
        ) {
            return phoneNumberField
        }

        return null
    }

    /**
     * Unlike getFieldViewWithError, with -1 every failing field gets its error animation, not only
     * the first; name fields only ever show the required message.
     */
    fun displayFieldError(fieldId: Int = -1) {
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            firstNameField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            lastNameField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        if (fieldId == -1 || fieldId == R.id.view_tv_phone_number_field) {
            // An unready phone field shows the required message; only a ready one is checked
            // against its validators, whose own error message is shown.
            if (!phoneNumberField.isFieldReadyToBeSent()) {
                phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
            } else if (phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData)) {
                phoneNumberField.animateFieldError(phoneNumberField.editTextContainer.inputValidators.getError(phoneNumberField.fieldData).message)
            }
        }
    }

    companion object {
        /**
         * Debounce delay in milliseconds passed to postDelayed in updateOrderOnServer.
         */
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }
}
