/*
 * Shows a fast-checkout form with first name, last name, email and phone fields, and feeds what
 * the user types into the fast-checkout view model. Each constructor inflates the layout and binds
 * the four fields. initUI must run next: it calls initData to take the order, shipping-form and
 * signup LiveData from the view model, then styles the fields and attaches one shared TextWatcher
 * to each. Each text change reported to that watcher does several things: it flags the form as
 * being edited, copies the names into the shipping address, syncs a changed email into the signup
 * data and records the phone. updateServerData then posts the address at once and delays the
 * server push by one second. getFieldViewWithError and displayFieldError check the fields in the
 * same fixed order to find, or flag, the first invalid one.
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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsFormView: CommerceFastCheckoutBaseView {

    companion object {
        /**
         * Milliseconds between the last text change and the scheduled server update. Any further
         * edit within this window restarts the wait.
         */
        private const val TIME_TO_UPDATE = 1000L
    }

    lateinit var firstNameField: GBProfileBasicField
    lateinit var lastNameField: GBProfileBasicField
    lateinit var emailField: GBProfileBasicField
    lateinit var phoneNumberField: GBProfileBasicField


    /**
     * Assigned only by initData, and only when the view model exposes mShippingUserForm.
     * onTextChanged and updateServerData read it without a check, so a text change before that
     * assignment throws UninitializedPropertyAccessException. mOrderLiveData below is assigned the
     * same way and is read inside the delayed runnable.
     */
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    /**
     * Stays null when the view model has no signup LiveData, and in that case email syncing is
     * skipped.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null

    val mTextWatcher: TextWatcher
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the view.
     */
    val mUpdateDelayHandler: Handler

    /**
     * Latest phone text. It is seeded from the order's phone in initData and only written into the
     * order when the delayed update runs.
     */
    var mPhoneNumberForm: String? = ""

    /**
     * All three constructors repeat the same inflation and binding, so a change to one must be
     * copied to the other two.
     */
    constructor(context: Context):super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view,this, true)
        this.firstNameField = findViewById(R.id.view_tv_firstname_field)
        this.lastNameField = findViewById(R.id.view_tv_lastname_field)
        this.emailField = findViewById(R.id.view_tv_email_field)
        this.phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        // A single watcher instance is shared by all four fields, so an edit in any field runs the
        // same full update.
        this.mTextWatcher = onTextWatch()
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context,attrs: AttributeSet): super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view,this, true)
        this.firstNameField = findViewById(R.id.view_tv_firstname_field)
        this.lastNameField = findViewById(R.id.view_tv_lastname_field)
        this.emailField = findViewById(R.id.view_tv_email_field)
        this.phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        this.mTextWatcher = onTextWatch()
        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle){
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view,this, true)
        this.firstNameField = findViewById(R.id.view_tv_firstname_field)
        this.lastNameField = findViewById(R.id.view_tv_lastname_field)
        this.emailField = findViewById(R.id.view_tv_email_field)
        this.phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        this.mTextWatcher = onTextWatch()
        mUpdateDelayHandler = Handler()
    }

    override fun initUI(itemId : String?){
        super.initUI(itemId)
        // Runs first so the LiveData references and view model are in place before watchers are
        // attached below.
        this.initData()

        val uiParams = GBAbsField.UIParams()
        val commerceBagDesignType = DesignSettings.DesignType.COMMERCE_BAG
        val checkOutInfosSubtitleType = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(itemId, commerceBagDesignType)
        val checkOutInfosTextType = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(itemId, commerceBagDesignType)
        // One UIParams object styles every field: a transparent background, the subtitle font for
        // the text, and the text font's colour for labels and borders.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = checkOutInfosSubtitleType
        uiParams.mLabelColor = checkOutInfosTextType.color
        uiParams.mFieldBorderColor = checkOutInfosTextType.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(itemId)

        this.firstNameField.initField(uiParams, true)
        this.firstNameField.setLabel(Languages.getShopFirstName())
        this.firstNameField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        this.firstNameField.editTextContainer.textWatcherQueue.add(mTextWatcher)

        this.lastNameField.initField(uiParams, true)
        this.lastNameField.setLabel(Languages.getShopLastName())
        this.lastNameField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        this.lastNameField.editTextContainer.textWatcherQueue.add(mTextWatcher)

        // Email is required when guest_order_enabled is set in the loaded base infos, and is
        // required by default when they are absent. Phone visibility below also falls back to
        // OPTIONAL when base infos are missing.
        val viewModel = mViewModel as FastCheckoutViewModel?
        val isEmailRequired = if(viewModel?.mCommerceBaseInfosLiveData?.value != null) viewModel?.mCommerceBaseInfosLiveData?.value!!.guest_order_enabled else true
        this.emailField.initField(uiParams, isEmailRequired)
        this.emailField.setLabel(Languages.getEmail())
        this.emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        this.emailField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        this.emailField.editTextContainer.textWatcherQueue.add(mTextWatcher)

        val phoneNumberVisibility = if(viewModel?.mCommerceBaseInfosLiveData?.value != null) viewModel?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        this.phoneNumberField.initField(uiParams, phoneNumberVisibility)
        // This validator list is what getFieldViewWithError and displayFieldError check for the
        // phone, on top of isFieldReadyToBeSent.
        this.phoneNumberField.editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
        this.phoneNumberField.setLabel(Languages.getShopPhoneNumber())
        this.phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE)
        this.phoneNumberField.editTextContainer.textWatcherQueue.add(mTextWatcher)

    }

    fun initData(){
        val viewModel = mViewModel as FastCheckoutViewModel?
        if(viewModel?.mOrderLiveData != null) {
            mOrderLiveData = (mViewModel as FastCheckoutViewModel).mOrderLiveData!!
            // Starts the comparison value from the order, so the delayed update does not rewrite
            // an unchanged phone.
            mPhoneNumberForm = mOrderLiveData.value?.phone

        }
        if(viewModel?.mShippingUserForm != null) mUserFormDataLiveData = (mViewModel as FastCheckoutViewModel).mShippingUserForm!!
        if (viewModel?.signupLiveData != null) mSignupData = (mViewModel as FastCheckoutViewModel).signupLiveData
    }

    fun onTextWatch(): TextWatcher {
        return object: TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(true)
                // The existing address object is changed in place. When the LiveData is still
                // empty, a default address from the view model is used instead, so the first edit
                // creates it.
                val currentUserFormData = if (mUserFormDataLiveData.value != null) mUserFormDataLiveData.value else (mViewModel  as FastCheckoutViewModel).generateDefaultCustomerAddress()
                currentUserFormData!!.firstName = firstNameField.fieldData
                currentUserFormData.lastName = lastNameField.fieldData

                val signupData = mSignupData?.value
                // The email is copied only when its field is visible, signup data exists and the
                // text really differs. The update-to-server flag is cleared before the value is
                // posted, so observers see the new email with that flag false.
                if(emailField.visibility == VISIBLE && signupData != null && signupData.getEmail() != emailField.fieldData) {
                    signupData.setUpdateToServer(false)
                    signupData.setEmail(emailField.fieldData)
                    mSignupData?.setValue(signupData)
                }
                // The phone goes only into mPhoneNumberForm here. The order itself changes only
                // when the delayed runnable runs.
                mPhoneNumberForm = phoneNumberField.fieldData
                updateServerData(true, currentUserFormData)
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }
    }

    fun updateServerData(hasPendingRequests: Boolean, currentUserFormData: GBCustomerAddress) {
        // Clearing every pending callback is what makes the delay a debounce. For example, edits
        // at 0, 400 and 900 ms leave only the runnable posted at 900 ms, which runs at about 1900
        // ms.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)

        // The form LiveData updates immediately in both branches. Only the order and server work
        // is deferred.
        mUserFormDataLiveData.value = currentUserFormData

        // With hasPendingRequests false, nothing is delayed and the LiveData's current value is
        // sent straight away. The only call shown passes true.
        if(hasPendingRequests) {
            // Delay the server update so that consecutive edits are sent only once
            val runnable = Runnable {
                // The order is re-emitted only when the phone differs from it. The self-assignment
                // on the line below notifies observers of the changed order, which is now marked
                // toUpdateOnServer.
                if(mOrderLiveData.value?.phone != mPhoneNumberForm){
                    mOrderLiveData.value?.toUpdateOnServer = true
                    mOrderLiveData.value?.phone = mPhoneNumberForm
                    mOrderLiveData.value = mOrderLiveData.value
                }
                // Sends the address captured when the update was scheduled, then clears the
                // editing flag that onTextChanged set to true.
                if(mViewModel is FastCheckoutViewModel) (mViewModel as FastCheckoutViewModel).updateShippingAddress(
                    currentUserFormData
                )
                (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(false)
            }
            mUpdateDelayHandler.postDelayed(runnable, TIME_TO_UPDATE)
        }
        else{
            (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(false)
            (mViewModel as FastCheckoutViewModel?)?.updateShippingAddress(mUserFormDataLiveData.value)
        }
    }

    /**
     * With the default -1, the fields are checked in order (first name, last name, email, phone)
     * and the first failing field is returned, or null if all pass. With a field id, the mismatch
     * tests pass every other field, so only that field is checked. For example, the email id
     * returns emailField if it is not ready, and null otherwise. An id that matches no field
     * returns null.
     */
    fun getFieldViewWithError(param: Int = -1): View? {
        return when {
            (param != -1 && param != R.id.view_tv_firstname_field) || firstNameField.isFieldReadyToBeSent() -> {
                when {
                    (param != -1 && param != R.id.view_tv_lastname_field) || lastNameField.isFieldReadyToBeSent() -> {
                        when	{
                            (param != -1 && param != R.id.view_tv_email_field) || emailField.isFieldReadyToBeSent() -> {
                                when {
                                    (param != -1 && param != R.id.view_tv_phonenumber_field) -> {
                                        null
                                    }
                                    // Phone is the only field whose validators are consulted here.
                                    // Email is judged by isFieldReadyToBeSent alone, even though
                                    // it has an email validator.
                                    !phoneNumberField.isFieldReadyToBeSent() || this.phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData) -> {
                                        phoneNumberField
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                            else -> emailField
                        }
                    }
                    else -> lastNameField
                }

            }
            else -> firstNameField
        }
    }

    /**
     * Uses the same traversal and id filtering as getFieldViewWithError, but animates a message on
     * the first failing field instead of returning it. Both methods must change together or the
     * highlighted field and the reported field will disagree.
     */
    fun displayFieldError(param: Int = -1) {
        when {
            (param != -1 && param != R.id.view_tv_firstname_field) || firstNameField.isFieldReadyToBeSent() -> {
                when {
                    (param != -1 && param != R.id.view_tv_lastname_field) || lastNameField.isFieldReadyToBeSent() -> {
                        when {
                            (param != -1 && param != R.id.view_tv_email_field) || emailField.isFieldReadyToBeSent() -> {
                                when {
                                    (param != -1 && param != R.id.view_tv_phonenumber_field) -> {

                                    }
                                    else -> {
                                        when {
                                            // An unready phone gets the generic required-field
                                            // message. Otherwise a validator failure shows that
                                            // validator's own message, and a valid phone shows
                                            // nothing.
                                            !this.phoneNumberField.isFieldReadyToBeSent() -> this.phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
                                            // The non-null assertion relies on getError returning
                                            // an error whenever hasError is true for the same
                                            // text.
                                            this.phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData) ->  this.phoneNumberField.animateFieldError(this.phoneNumberField.editTextContainer.inputValidators.getError(phoneNumberField.fieldData)!!.message)
                                        }
                                    }
                                }
                            }
                            else -> emailField.animateFieldError(Languages.getShopErrorEmailRequired())
                        }
                    }
                    else -> lastNameField.animateFieldError(Languages.getShopErrorLastnameRequired())
                }
            }
            else -> firstNameField.animateFieldError(Languages.getShopErrorFirstnameRequired())
        }
    }
}
