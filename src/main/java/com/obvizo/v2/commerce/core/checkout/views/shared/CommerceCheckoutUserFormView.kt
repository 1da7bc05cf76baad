/*
 * Builds and binds a checkout address form: text fields plus country and state dropdowns that feed
 * a shared GBCustomerAddress LiveData, with the phone going to the order LiveData instead. Each
 * constructor inflates the layout, looks up the fields and observes the country, state and
 * auto-detected-state LiveData. initUI must then run to style the fields, attach watchers and load
 * current data. Edits rebuild the address from every field and pass through updateAddressServer,
 * which publishes it at once and later flags it toUpdateOnServer. mIsUpdatingContent mutes that
 * write-back while the form is filled from data.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import java.util.Locale

/**
 * View allowing the user to insert an address in the Checkout.
 */
class CommerceCheckoutUserFormView : CommerceCheckoutBaseUserFormView {
    /**
     * Phone text kept apart from the address: updateViewContent shows it, the text watcher
     * refreshes it, and the delayed path of updateAddressServer copies it into the order when it
     * differs from the order's phone.
     */
    var mPhoneFormData: String? = ""
    /**
     * While true, the text watcher and both dropdown listeners skip writing the form back, so
     * filling fields from data does not echo into the LiveData or start server updates.
     */
    var mIsUpdatingContent: Boolean = false
    /**
     * Read by initUI to decide whether the email field is required, so setHasEmailField has to be
     * called before initUI for that to take effect.
     */
    var mHasEmailField = false
    /**
     * Optional; when set together with mHasEmailField, email edits are mirrored into it and
     * updateViewContent fills the email field from it.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null
    /**
     * State code waiting for the states list: updateViewContent stores it and onStatesObserve
     * selects it and clears it once a fetched list contains that code. A code missing from the
     * list stays pending.
     */
    var mPendingStateSelection: String? = null
    /**
     * True while the state dropdown shows a leading empty entry, so spinner positions are one
     * ahead of mStatesLiveData indexes.
     */
    private var mStatesHaveEmptyChoice = false

    /**
     * Shared by all text fields; it rebuilds the whole address on any change. The field is created
     * in the constructor because initUI attaches it.
     */
    val mTextWatcher: TextWatcher
    /**
     * Attached only to the zipcode field.
     */
    val mAutoCompletionTextWatcher: TextWatcher
    /**
     * Attached only to the company field, where it shows or hides the VAT number field.
     */
    val mCompanyTextWatcher: TextWatcher
    lateinit var formContainer: LinearLayout
    lateinit var firstNameField: GBProfileBasicField
    lateinit var lastNameField: GBProfileBasicField
    lateinit var companyField: GBProfileBasicField
    lateinit var vatNumberField: GBProfileBasicField
    lateinit var emailField: GBProfileBasicField
    lateinit var phoneNumberField: GBProfileBasicField
    lateinit var addressField: GBProfileBasicField
    lateinit var address2Field: GBProfileBasicField
    lateinit var zipcodeField: GBProfileBasicField
    lateinit var cityField: GBProfileBasicField

    /**
     * Holds both dropdowns; initUI sets its RTL flag from the section settings.
     */
    lateinit var dropdownsContainer: GBLinearLayout
    lateinit var countryDropdownField: GBProfileDropdown

    lateinit var stateDropdownField: GBProfileDropdown

    /**
     * The context must be non-null and a LifecycleOwner, or these casts and !! throw. All three
     * constructors run the same steps.
     */
    constructor(context: Context?) : super(context!!) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        // The observers write to the views found above. They can be called during observe as soon
        // as the owner is active, so the findViewById calls have to come first.
        mStatesLiveData.observe(context!! as LifecycleOwner, onStatesObserve())

        mCountriesLiveData.observe(context, onCountriesObserve())

        mAutoDetectedStateLiveData.observe(context, onAutoDetectedStateObserve())

        // Watchers are only created here; initUI is what attaches them to the fields.
        mTextWatcher = onTextWatch()

        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same steps as the single-argument constructor, with XML attributes passed to the parent.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        mStatesLiveData.observe(context!! as LifecycleOwner, onStatesObserve())

        mCountriesLiveData.observe(context, onCountriesObserve())

        mAutoDetectedStateLiveData.observe(context, onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()

        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same steps again, also forwarding the default style attribute.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        mStatesLiveData.observe(context!! as LifecycleOwner, onStatesObserve())

        mCountriesLiveData.observe(context, onCountriesObserve())

        mAutoDetectedStateLiveData.observe(context, onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()

        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Initialize the fields of the form with the design of the given section and bind the form
     * to the given LiveData.
     */
    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
        // With a null sectionId, mViewModel is not assigned here. The init helpers below still
        // read it, so it must already hold a view model.
        if (sectionId != null) {
            // Keyed by sectionId, so views created with the same section in the same
            // FragmentActivity get the same CommerceCheckoutViewModel.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
        }
        dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // One set of UI params styles every field: subtitle font for the text, text-font colour
        // for labels and borders, and no background colour.
        val uiParams = GBAbsField.UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val subtitleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        val textFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        uiParams.mFieldBackgroundColor = 0
        uiParams.mFieldTextFont = subtitleFont
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        // Watchers are attached before updateViewContent fills the fields. This is why that method
        // sets mIsUpdatingContent around its setText calls.
        lastNameField.let {
            it.initField(uiParams, true)
            it.setLabel(Languages.getShopLastName())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
        }
        firstNameField.let {
            it.initField(uiParams, true)
            it.setLabel(Languages.getShopFirstName())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
        }
        initCompanyField(uiParams)
        initVatField(uiParams)
        emailField.let {
            // Required only if setHasEmailField(true) ran earlier.
            it.initField(uiParams, mHasEmailField)
            it.setLabel(Languages.getEmail())
            it.getEditTextContainer().getInputValidators().add(GBEmailInputValidator())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            it.getEditText().addTextChangedListener(mTextWatcher)
        }
        initPhoneNumberField(uiParams)
        // Taken after initPhoneNumberField and before updateViewContent, so the phone shown comes
        // from the order and not from the address.
        mPhoneFormData = mOrderLiveData.value?.phone
        addressField.let {
            it.initField(uiParams, true)
            it.setLabel(Languages.getAddress())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
        }
        address2Field.let {
            it.initField(uiParams, false)
            it.setLabel(Languages.getAddressLine2())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
        }
        zipcodeField.let {
            it.initField(uiParams, true)
            it.setLabel(Languages.getPostalOrZipCode())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
            it.getEditText().addTextChangedListener(mTextWatcher)
            // The zipcode field carries both the general watcher and the autocompletion watcher.
            it.getEditText().addTextChangedListener(mAutoCompletionTextWatcher)
            // The zipcode and city fields use the Done IME action.
            it.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        }
        cityField.let {
            it.initField(uiParams, true)
            it.setLabel(Languages.getCity())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
            it.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        }
        countryDropdownField.let {
            it.initFieldMaterialStyle(uiParams, true)
            it.setLabel(Languages.getCountry())
            // Fills the country list; onCountriesObserve does the actual spinner refresh when
            // countries arrive.
            generateCountriesElements()
            it.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                    // States are requested on every selection, programmatic ones too, so the state
                    // list always follows the displayed country.
                    requestStatesForSelectedDropdown()
                    val selectedCountryCode = getCountryCodeFromSelectedDropdown()
                    val currentAddressData = getCurrentUserFormData()
                    // Writes back only on a real change outside a content update. Programmatic
                    // re-selection of the same country therefore starts no server update.
                    if (!mIsUpdatingContent && !selectedCountryCode.equals(currentAddressData.country)) {
                        currentAddressData.country = getCountryCodeFromSelectedDropdown()
                        // Uses the delayed path, so fast country changes collapse into one update.
                        updateAddressServer(true, currentAddressData)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
        }
        stateDropdownField.let {
            it.initFieldMaterialStyle(uiParams, true)
            it.setLabel(Languages.getStateOrRegion())
            it.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                    val selectedStateCode = getStateCodeFromSelectedDropdown()
                    val currentAddressData = getCurrentUserFormData()
                    // Same guard as the country listener, but the update is sent without delay.
                    if (!mIsUpdatingContent && !selectedStateCode.equals(currentAddressData.state)) {
                        currentAddressData.state = selectedStateCode
                        updateAddressServer(false, currentAddressData)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    val currentAddressData = getCurrentUserFormData()
                    // Compares the displayed state label with the stored state value; on a
                    // mismatch the state is cleared and a delayed update is sent.
                    if (!mIsUpdatingContent && !it.getFieldData().equals(currentAddressData.state)) {
                        currentAddressData.state = ""
                        updateAddressServer(true, currentAddressData)
                    }
                }
            })
        }
        // Loads existing data and phone under mIsUpdatingContent before user-based auto-fill.
        updateViewContent(userFormDataLiveData.value)
        // Runs after mIsUpdatingContent is reset, so any watcher it triggers writes the logged-in
        // names back into the form data.
        autoFillFields()
    }

    /**
     * Return current data of the UserForm.
     *
     * If no data is available, return a new [GBCustomerAddress] instance.
     *
     * @return current UserForm data.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        // The fallback instance is not stored in mUserFormDataLiveData; callers that change it
        // must publish it themselves, as updateAddressServer does.
        return if (mUserFormDataLiveData.value != null) {
            mUserFormDataLiveData.value!!
        } else {
            GBCustomerAddress()
        }
    }

    /**
     * Company visibility comes from the commerce base infos when loaded, otherwise OPTIONAL.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
        }

        companyField.let {
            it.initField(uiParamsField, visibility)
            it.setLabel(Languages.getShopCompany())
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
            // Along with the shared watcher, the company watcher toggles the VAT field when VAT
            // visibility is OPTIONAL.
            it.getEditText().addTextChangedListener(mCompanyTextWatcher)
        }
    }

    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
        }

        // Only MANDATORY forces the field visible here; for OPTIONAL it appears once a company is
        // typed, via mCompanyTextWatcher or updateViewContent.
        if (visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) { //Show vatNumberField
            vatNumberField.visibility = View.VISIBLE
        }
        vatNumberField.let {
            it.initField(uiParamsField, visibility)
            it.setLabel(Languages.getShopVatNumber())
            // Replaces any existing filters with a 50-character cap.
            it.getEditText().filters = arrayOf(InputFilter.LengthFilter(50))
            it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            it.getEditText().addTextChangedListener(mTextWatcher)
        }
    }

    fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        // The view whose id is view_userform_shipping gets no phone field: it is hidden, detached
        // and emptied. Other ids get a configured, watched phone field.
        if (id != R.id.view_userform_shipping) {
            var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.phone_number_visibility
            }

            phoneNumberField.let {
                it.initField(uiParamsField, visibility)
                // This validator is also checked by getFieldViewWithError and displayFieldError
                // after the required check passes.
                it.getEditTextContainer().getInputValidators().add(GBMinimumLengthInputValidator(4))
                it.setLabel(Languages.getShopPhoneNumber())
                it.setInputType(InputType.TYPE_CLASS_PHONE)
                // The shared watcher goes into the container's watcher queue instead of
                // addTextChangedListener, unlike the other fields.
                it.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)
            }
        } else {
            phoneNumberField.visibility = View.GONE
            removeView(phoneNumberField)
            phoneNumberField.removeAllViews()
        }
    }

    fun updateViewContent(address: GBCustomerAddress?) {
        // A null address skips the field filling. The email may still be filled from the signup
        // data.
        address?.let {
            //start process to update content of view
            mIsUpdatingContent = true
            // On the shipping form, a saved company shows the VAT field unless VAT visibility is
            // HIDDEN or the base infos are not loaded yet.
            if (id == R.id.view_userform_shipping &&
                    Utils.isStringValid(it.company) &&
                    mViewModel.mCommerceBaseInfosLiveData.value != null &&
                    mViewModel.mCommerceBaseInfosLiveData.value!!
                            .vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                vatNumberField.visibility = View.VISIBLE
            }
            firstNameField.setText(it.firstName)
            lastNameField.setText(it.lastName)
            companyField.setText(it.company)
            vatNumberField.setText(it.vatNumber)
            // The phone shown is mPhoneFormData, not a value from the address.
            phoneNumberField.setText(mPhoneFormData ?: "")
            addressField.setText(it.street)
            address2Field.setText(it.extra)
            zipcodeField.setText(it.zipcode)
            cityField.setText(it.city)

            if (Utils.isStringNonNull(it.country)) {
                // Country and state are applied only when non-null. The state is not selected
                // here; it becomes pending until onStatesObserve gets a matching list.
                selectCountry(it.country)
            }

            if (Utils.isStringNonNull(it.state)) {
                mPendingStateSelection = it.state
            }
        }
        // Runs even when address is null.
        if (mHasEmailField && mSignupData != null) {
            emailField.setText(mSignupData?.value?.email)
        }

        //End process to update content of view
        mIsUpdatingContent = false
    }

    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        // Cancels any pending delayed update first, so only the last call in a burst fires. For
        // example, five keystrokes within the delay produce one runnable run.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        // The LiveData gets the data right away, without the server flag, so observers see edits
        // before the debounce ends.
        mUserFormDataLiveData.value = currentUserFormData
        if (withDelay) {
            // After the delay: clear the editing state, copy a changed phone into the order and
            // re-emit the order, then publish again with toUpdateOnServer set.
            val runnable = Runnable {
                mViewModel.changeEditingFormState(false)
                if (mPhoneFormData != null && mOrderLiveData.value?.phone != mPhoneFormData) {
                    mOrderLiveData.value?.apply {
                        phone = mPhoneFormData
                    }
                    // The order object is changed in place; assigning the same value again makes
                    // its observers get notified.
                    mOrderLiveData.value = mOrderLiveData.value
                }
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = currentUserFormData
            }
            mUpdateDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE.toLong()) // Milliseconds
        } else {
            // The immediate path sets the server flag at once and posts through postValue. It does
            // not copy mPhoneFormData into the order.
            mViewModel.changeEditingFormState(false)
            currentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * Select the specified country in the country dropdown.
     *
     * @param countryCode
     *              The country code to select.
     */
    private fun selectCountry(countryCode: String) {
        // Maps the code to its display name, then finds that name's position in the label list
        // handed to the spinner. An unknown code gives index -1.
        val countries = mCountriesLiveData.value
        val countryToSelectLabel = ShippingUtils.getCountryNameByCode(countries, countryCode)
        val stringSelectableCountries = ShippingUtils.getCountriesNameList(countries)
        val selectedCountryIndex = stringSelectableCountries.indexOf(countryToSelectLabel)
        countryDropdownField.refreshSpinnerElements(stringSelectableCountries, selectedCountryIndex)
    }

    /***AUTO FILL IF USER ***/
    private fun autoFillFields() {
        // Fills only non-blank first and last names of a logged-in customer and leaves the other
        // fields as they are.
        if (GBApiUserManager.instance().isLoggedIn()) {
            val customer = GBAppUser.instance().customer
            if (Utils.isStringValid(customer.firstName)) {
                firstNameField.setText(customer.firstName)
            }
            if (Utils.isStringValid(customer.lastName)) {
                lastNameField.setText(customer.lastName)
            }
        }
    }

    /**
     * Get the state code from the state dropdown if it has elements and an option selected.
     *
     * @return the state code.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        if (stateDropdownField.getSpinner().count > 0 && stateDropdownField.hasOptionSelected()) {
            // Undoes the leading empty entry offset. With the empty choice, spinner position 3
            // maps to state index 2; position 0, the empty entry, maps to -1 and returns "".
            val selectedPosition = stateDropdownField.getSpinner().selectedItemPosition - (if (mStatesHaveEmptyChoice) 1 else 0)
            val provinces = mStatesLiveData.value
            // Out-of-range positions, such as a spinner that is ahead of a changed list, also give
            // an empty code.
            if (provinces != null && selectedPosition >= 0 && selectedPosition < provinces.size) {
                return provinces[selectedPosition].regionCode
            }
        }
        return ""
    }

    /**
     * -1 checks every field in display order and returns the first failing one; a specific id
     * checks only that field. Null means nothing fails.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) return firstNameField
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) return lastNameField
        if ((fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent()) return emailField
        if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent()) return companyField
        // The VAT field counts only while visible, so a hidden optional VAT field never blocks.
        if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) return vatNumberField
        // The phone fails when it is not ready or when its input validators report an error on its
        // text.
        if (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) {
            if (!phoneNumberField.isFieldReadyToBeSent()) {
                return phoneNumberField
            } else if (phoneNumberField.getEditTextContainer().getInputValidators().hasError(phoneNumberField.fieldData)) {
                return phoneNumberField
            }
        }
        if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent()) return addressField
        if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent()) return address2Field
        if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent()) return zipcodeField
        if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent()) return cityField
        // The country is invalid when the selected entry does not resolve to a valid code.
        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) return countryDropdownField
        // The state is checked only when the state spinner has entries; countries without states
        // pass.
        if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.getSpinner().count > 0 && !Utils.isStringValid(stateDropdownField.getFieldData())) return stateDropdownField
        return null
    }

    /**
     * Uses the same conditions and order as getFieldViewWithError, but the when stops at the first
     * match, so one call animates at most one field.
     */
    fun displayFieldError(fieldId: Int = -1) {
        when {
            (fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent() -> {
                firstNameField.animateFieldError(Languages.getShopErrorFirstnameRequired())
            }
            (fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent() -> {
                lastNameField.animateFieldError(Languages.getShopErrorLastnameRequired())
            }
            (fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent() -> {
                emailField.animateFieldError(Languages.getShopErrorEmailRequired())
            }
            (fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent() -> {
                companyField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE -> {
                vatNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) &&
                    (!phoneNumberField.isFieldReadyToBeSent() || phoneNumberField.getEditTextContainer().getInputValidators().hasError(phoneNumberField.fieldData)) -> {
                // A missing value gets the generic required message; a value that fails validation
                // gets the validator's own message.
                if (!phoneNumberField.isFieldReadyToBeSent()) {
                    phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
                } else if (phoneNumberField.getEditTextContainer().getInputValidators().hasError(phoneNumberField.fieldData)) {
                    phoneNumberField.animateFieldError(phoneNumberField.getEditTextContainer().getInputValidators().getError(phoneNumberField.fieldData).message)
                }
            }
            (fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent() -> {
                addressField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent() -> {
                address2Field.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent() -> {
                zipcodeField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent() -> {
                cityField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown()) -> {
                countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            (fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.getSpinner().count > 0 && !Utils.isStringValid(stateDropdownField.getFieldData()) -> {
                stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
        }
    }

    /**
     * Change the value of hasEmail flag.
     *
     * @param hasEmailField the new flag value.
     */
    fun setHasEmailField(hasEmailField: Boolean) {
        // The email field's required flag and visibility change at once; initUI and
        // updateViewContent read the flag later.
        mHasEmailField = hasEmailField
        emailField.setIsRequired(hasEmailField)
        emailField.visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }

    /**
     * Provide the LiveData holding the Signup data.
     */
    fun setSignupLiveData(signupLiveData: MutableLiveData<CommerceCheckoutSignupData>) {
        // Stored only; updateViewContent and the text watcher read it.
        mSignupData = signupLiveData
    }

    fun onTextWatch(): TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // This runs for every change, including programmatic fills. updateAddressServer sets
            // the editing state back to false when the update runs.
            mViewModel.changeEditingFormState(true)
            if (!mIsUpdatingContent) {
                // Rebuilds the whole address from every field on each keystroke, so each field's
                // current text always wins over older values in the LiveData object.
                val currentAddressData = getCurrentUserFormData()
                currentAddressData.firstName = firstNameField.getFieldData()
                currentAddressData.lastName = lastNameField.getFieldData()
                currentAddressData.company = companyField.getFieldData()
                currentAddressData.vatNumber = vatNumberField.getFieldData()
                currentAddressData.street = addressField.getFieldData()
                currentAddressData.extra = address2Field.getFieldData()
                currentAddressData.zipcode = zipcodeField.getFieldData()
                currentAddressData.city = cityField.getFieldData()
                // Country and state go in as both code and label: codes from the selected
                // positions, labels from the displayed text.
                currentAddressData.country = getCountryCodeFromSelectedDropdown()
                currentAddressData.countryLabel = countryDropdownField.getFieldData()
                currentAddressData.stateLabel = stateDropdownField.getFieldData()
                currentAddressData.state = getStateCodeFromSelectedDropdown()
                currentAddressData.email = emailField.getFieldData()
                // The shipping form has no phone: it leaves the order's own
                if (id != R.id.view_userform_shipping) mPhoneFormData = phoneNumberField.getFieldData()

                val signupData = mSignupData?.value
                // Email edits go into the signup data with its server update turned off, then it
                // is re-emitted so its observers see the new address.
                if (mHasEmailField && signupData != null && !signupData.email.equals(currentAddressData.email)) {
                    signupData.setUpdateToServer(false)
                    signupData.setEmail(emailField.getFieldData())
                    mSignupData?.value = signupData
                }
                // Delayed path, so a run of keystrokes sends one update.
                updateAddressServer(true, currentAddressData)
            }
        }
    }

    fun onCompanyTextWatch(): TextWatcher =
            object : TextWatcher {
                override fun afterTextChanged(holder: Editable?) {}

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(holder: CharSequence?, start: Int, before: Int, count: Int) {
                    // Acts only when VAT visibility is OPTIONAL, so MANDATORY and HIDDEN states
                    // are never changed by typing in the company field.
                    if (mViewModel.mCommerceBaseInfosLiveData.value != null && mViewModel.mCommerceBaseInfosLiveData.value!!
                                    .vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                        // Shows the VAT field on the first non-empty company text. Clearing the
                        // company hides the VAT field and empties it, so a stale VAT number is not
                        // kept.
                        if (holder!!.isNotEmpty() && vatNumberField.visibility != View.VISIBLE) {
                            // Animates the layout change of the form container.
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.VISIBLE
                        } else if (holder.isEmpty()) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.GONE
                            vatNumberField.cleanField()
                        }
                    }

                }
            }

    /**
     * Listener for the states fetched from the API.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        // Names feed the spinner and codes are used to find the pending state, kept at matching
        // indexes.
        return Observer { provinces ->

            // Init list of states names and codes to give it automatically to the dropdown
            // The name is used for displaying in the dropdown
            // The code is saved locally and send to the API
            val statesNames = mutableListOf<String>()
            val statesCodes = mutableListOf<String>()

            var stateToSelectIndex = -1
            provinces?.forEach {
                statesNames.add(it.regionName)
                statesCodes.add(it.regionCode)
            }

            // Select the pending state if it is part of the fetched states
            if (provinces != null && Utils.isStringNonNull(mPendingStateSelection) && statesCodes.contains(mPendingStateSelection)) {
                // Example: codes [CA, NY, TX] with pending NY give index 1; NY is selected, no
                // empty entry is added and spinner positions equal list indexes.
                stateToSelectIndex = statesCodes.indexOf(mPendingStateSelection)
                mPendingStateSelection = null
            }

            // Refresh the state dropdown spinner with the contents fetched from the API
            mStatesHaveEmptyChoice = stateToSelectIndex < 0
            if (stateToSelectIndex >= 0) {
                stateDropdownField.refreshSpinnerElements(statesNames, stateToSelectIndex)
            } else {
                stateDropdownField.refreshSpinnerElementsWithEmptyChoice(statesNames, 0)
            }

            // If no states available, hide the dropdown
            stateDropdownField.visibility = if (statesNames.isEmpty()) View.GONE else View.VISIBLE

            if (statesNames.isEmpty()) {
                // With no states, the stored state is cleared in place without re-emitting the
                // LiveData.
                mUserFormDataLiveData.value?.state = ""
            }

            zipcodeField.let {
                // When states exist and the zipcode has data, state auto-detection runs from it;
                // the result arrives through mAutoDetectedStateLiveData.
                if (it != null && it.fieldData != null && !statesNames.isEmpty()) {
                    autoDetectState(it.fieldData)
                }
            }
        }
    }

    /**
     * Listener for the countries fetched from the API.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        // A null list leaves the country spinner unchanged.
        return Observer { countries ->
            // Refresh the country dropdown spinner with the contents fetched from the API
            if (countries != null) {
                // All labels from countries
                val countriesNames = mutableListOf<String>()
                countries.forEach { country ->
                    countriesNames.add(country.countryName)
                }

                // Select default country
                val countryNameToSelect = Locale.getDefault().getDisplayCountry(Locale.getDefault())

                var countryToSelectIndex = countriesNames.indexOf(countryNameToSelect)

                val commerceInfos =
                        CommerceRepository.getInstance().getCommerceInfos().value
                // A commerce address country overrides the locale match, even when its name is not
                // in the list and the index becomes -1.
                commerceInfos?.let { commerceBaseInfos ->
                    commerceBaseInfos.commerce_address.country?.let { countryCode ->
                        countryToSelectIndex = countriesNames.indexOf(ShippingUtils.getCountryNameByCode(countries, countryCode))
                    }
                }
                // Any unmatched choice falls back to the first country.
                if (countryToSelectIndex < 0) {
                    countryToSelectIndex = 0
                }
                countryDropdownField.refreshSpinnerElements(countriesNames, countryToSelectIndex)
                // States for the chosen country are requested straight after refreshing the
                // spinner.
                requestStatesForSelectedDropdown()
            }
        }
    }

    private fun onAutoDetectedStateObserve(): Observer<String> {
        // Maps the detected code to its list index and selects it; unknown codes or a missing
        // states list change nothing.
        return Observer { stateCode ->
            if (stateCode != null) {
                val provinces = mStatesLiveData.value
                if (provinces != null) {
                    val stateIndex = ShippingUtils.getIndexOfStateCode(provinces, stateCode)
                    updateSelectedStateByIndex(stateIndex)
                }
            }
        }
    }

    private fun updateSelectedStateByIndex(index: Int) {
        // Converts a list index to a spinner position with the empty entry offset: index 2 becomes
        // position 3 when the empty choice is shown.
        val spinnerIndex = index + (if (mStatesHaveEmptyChoice) 1 else 0)
        // -1 means the code was not found. Setting only a differing position avoids re-triggering
        // the state listener for the same state.
        if (index != -1 && stateDropdownField.getSpinner().selectedItemPosition != spinnerIndex) {
            stateDropdownField.setSelection(spinnerIndex)
        }
    }
}
