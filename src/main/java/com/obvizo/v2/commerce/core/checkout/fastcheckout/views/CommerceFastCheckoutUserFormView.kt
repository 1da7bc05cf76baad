/*
 * Binds the address part of the fast checkout form (company, VAT number, two street lines,
 * zipcode, city, country and state) to a GBCustomerAddress held in mUserFormDataLiveData. Text
 * watchers and dropdown listeners copy the field values into that address and hand it to
 * updateAddressServer, which flags it toUpdateOnServer either after a delay for typing or at once
 * for a state choice. Observers on the inherited countries, states and auto-detected state live
 * data fill the dropdowns. A state code saved by updateViewContent waits in mPendingStateSelection
 * until a states list containing it arrives. initUI must run after construction so that the view
 * model and live data are in place before any listener uses them.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

import java.util.Locale

/**
 * The hosting context must be a LifecycleOwner for the observers registered in init, and a
 * FragmentActivity for the view model lookup in initUI; otherwise the casts throw
 * ClassCastException.
 */
class CommerceFastCheckoutUserFormView : CommerceCheckoutBaseUserFormView {

    var vatNumberField: GBProfileBasicField
    var companyField: GBProfileBasicField
    var addressField: GBProfileBasicField
    var address2Field: GBProfileBasicField
    var zipcodeField: GBProfileBasicField
    var cityField: GBProfileBasicField

    var dropdownsContainer: GBLinearLayout
    var countryDropdownField: GBProfileDropdown
    var stateDropdownField: GBProfileDropdown

    var formContainer: LinearLayout

    /**
     * The context is forced non-null with !!, so a null context throws NullPointerException before
     * the view is built.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context!!, attrs, defStyleAttr)

    /**
     * Holds a state code from updateViewContent until onStatesObserve finds it in a newly
     * delivered states list. That observer selects it and then sets this back to null.
     */
    var mPendingStateSelection: String? = null
    /**
     * True only while updateViewContent writes fields programmatically. The watchers and listeners
     * check it so that refilling the form does not send the same data back as a user edit.
     */
    var mIsUpdatingContent = false
    /**
     * True while the state dropdown shows a leading empty entry, so spinner positions are one
     * ahead of mStatesLiveData indexes.
     */
    private var mStatesHaveEmptyChoice = false

    /**
     * The watchers are built once, so the same instance can be attached to several fields and each
     * field change runs the same update.
     */
    val mTextWatcher: TextWatcher
    val mAutoCompletionTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher

    init {
        // The layout is inflated with this view as its parent, so the findViewById calls below
        // resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)

        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        companyField = findViewById(R.id.view_tv_company_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)

        dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        // The observers are registered before initUI runs. The context cast requires the host to
        // be a LifecycleOwner.
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Sets up every field, wires the listeners and fills the form from userFormDataLiveData.
     * initCompanyField and initVatField read mViewModel, so the view model must be resolved first.
     */
    fun initUI(sectionName: String?,
               userFormDataLiveData: MutableLiveData<GBCustomerAddress>,
               orderLivedata: MutableLiveData<GBOrder>) {
		if(sectionName != null) {
			// Keying the provider by sectionName gives every view in the same activity and section
			// one shared FastCheckoutViewModel. When sectionName is null, mViewModel is not
			// replaced here.
			mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionName, FastCheckoutViewModel::class.java)
		}

        dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionName))

        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionName,
                DesignSettings.DesignType.COMMERCE_BAG)
        val dataFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionName,
                DesignSettings.DesignType.COMMERCE_BAG)

        // One UIParams object is shared by all fields. The subtitle font is used for field text,
        // and the data font's colour is used for labels and borders.
        val uiParams = GBAbsField.UIParams().apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = textFont
            mLabelColor = dataFont.color
            mFieldBorderColor = dataFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionName)
        }

        // Company is initialised before addressField below checks companyField's visibility to
        // decide its top margin.
        initCompanyField(uiParams)
        initVatField(uiParams)

        addressField.apply {
            initField(uiParams, true)
            setLabel(Languages.getAddress())
            setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)

            // With the company field gone, the address field becomes the first field, so its top
            // margin is removed.
            if(companyField.visibility == View.GONE) {
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            }
        }

        address2Field.apply {
            // Of the four text fields set up in this method, address2 is the only one initialised
            // with false.
            initField(uiParams, false)
            setLabel(Languages.getAddressLine2())
            setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        zipcodeField.apply {
            initField(uiParams, true)
            setLabel(Languages.getPostalOrZipCode())
            setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)

            editTextContainer.textWatcherQueue.add(mTextWatcher)
            // The zipcode also gets the autocompletion watcher, attached directly to the EditText,
            // in addition to the shared form watcher.
            editText.addTextChangedListener(mAutoCompletionTextWatcher)
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        cityField.apply {
            initField(uiParams, true)
            setLabel(Languages.getCity())
            setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        countryDropdownField.apply {
            initFieldMaterialStyle(uiParams, true)
            setLabel(Languages.getCountry())

            generateCountriesElements()
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {}

                // States are requested on every selection, including programmatic ones, so the
                // state list follows the country. A server update is queued, with delay, only for
                // a user selection whose code differs from the stored country.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    requestStatesForSelectedDropdown()

                    val countryDropdownCode = getCountryCodeFromSelectedDropdown()
                    val userFormData = getCurrentUserFormData()

                    if(!mIsUpdatingContent && countryDropdownCode != userFormData.country) {
                        userFormData.country = getCountryCodeFromSelectedDropdown()
                        updateAddressServer(true, userFormData)
                    }
                }
            })
        }

        stateDropdownField.apply {
            initFieldMaterialStyle(uiParams, true)
            setLabel(Languages.getStateOrRegion())

            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                // When the state spinner reports no selection, the stored state is cleared and a
                // delayed update is queued, unless the form is being refilled or the displayed
                // value already equals the stored state.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    val userFormData = getCurrentUserFormData()

                    if (!mIsUpdatingContent && stateDropdownField.fieldData != userFormData.state) {
                        userFormData.state = ""
                        updateAddressServer(true, userFormData)
                    }
                }

                // A state choice is sent without delay (hasDelay false), so updateAddressServer
                // flags the address at once and publishes it with postValue.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val stateCode = getStateCodeFromSelectedDropdown()
                    val userFormData = getCurrentUserFormData()

                    if (!mIsUpdatingContent && stateCode != userFormData.state) {
                        userFormData.state = stateCode
                        updateAddressServer(false, userFormData)
                    }
                }
            })
        }

        // The form is filled from the current live data value; a null value leaves the fields
        // empty.
        updateViewContent(userFormDataLiveData.value)
    }

    /**
     * Returns the stored address object itself, so callers that change its fields change the live
     * data's value in place. When no address is stored, a fresh default from the view model is
     * returned, and it is kept only once updateAddressServer sets it.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        return if (mUserFormDataLiveData.value != null)
            mUserFormDataLiveData.value!!
        else
            (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
    }

    fun updateViewContent(address: GBCustomerAddress?) {
        if(address != null) {
            mIsUpdatingContent = true

            // Only the shipping form reveals the VAT field here, and only when the address already
            // has a company and base infos are loaded with VAT visibility other than HIDDEN.
            if(id == R.id.view_userform_shipping && Utils.isStringValid(address.company)) {
                if(mViewModel.mCommerceBaseInfosLiveData.value != null &&
                        mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility != FieldVisibility.HIDDEN) {
                    vatNumberField.visibility = View.VISIBLE
                }
            }

            companyField.setText(address.company)
            vatNumberField.setText(address.vatNumber)
            addressField.setText(address.street)
            address2Field.setText(address.extra)
            zipcodeField.setText(address.zipcode)

            cityField.setText(address.city)

            // Selecting the country fires the country listener, which requests that country's
            // states; the state cannot be selected until that list arrives.
            if(Utils.isStringNonNull(address.country)) {
                selectCountry(address.country)
            }

            if(Utils.isStringNonNull(address.state)) {
                // This is stored after selectCountry, and onStatesObserve applies it when a states
                // list containing this code is delivered.
                mPendingStateSelection = address.state
            }
        }

        // The flag is reset even for a null address.
        mIsUpdatingContent = false
    }

    /**
     * Until base infos are loaded, the company field defaults to OPTIONAL. Its EditText gets both
     * the form watcher and the company watcher that shows or hides the VAT field.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        var companyVisibility: FieldVisibility = FieldVisibility.OPTIONAL

        if(mViewModel.mCommerceBaseInfosLiveData.value != null) {
            companyVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
        }

        companyField.apply {
            initField(uiParamsField, companyVisibility)
            setLabel(Languages.getShopCompany())
            setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME)

            editText.addTextChangedListener(mTextWatcher)
            editText.addTextChangedListener(mCompanyTextWatcher)
        }
    }

    /**
     * Only MANDATORY makes the VAT field visible here. An OPTIONAL VAT field is revealed later by
     * the company watcher or by updateViewContent.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var vatNumberVisibility = FieldVisibility.OPTIONAL

        if(mViewModel.mCommerceBaseInfosLiveData.value != null) {
            vatNumberVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
        }

        if(vatNumberVisibility == FieldVisibility.MANDATORY) {
            vatNumberField.visibility = View.VISIBLE
        }

        vatNumberField.apply {
            initField(uiParamsField, vatNumberVisibility)
            setLabel(Languages.getShopVatNumber())
            // Assigning filters replaces any filters already on the EditText with a single
            // 50-character limit.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME)

            editText.addTextChangedListener(mTextWatcher)
        }
    }

    /**
     * Maps a country code to its display name, then to that name's index in the name list. For
     * example, if the names are [France, Spain] and the code belongs to Spain, index 1 is
     * selected. An unknown code gives index -1.
     */
    private fun selectCountry(country: String) {
        val countriesList = mCountriesLiveData.value

        val countryName = ShippingUtils.getCountryNameByCode(countriesList, country)
        val countriesNameList = ShippingUtils.getCountriesNameList(countriesList)
        val countryIndex = countriesNameList.indexOf(countryName)

        countryDropdownField.refreshSpinnerElements(countriesNameList, countryIndex)
    }

    /**
     * Converts the spinner position to a states list index by removing the empty-choice offset.
     * For example, with an empty choice shown, spinner position 3 maps to states[2], and position
     * 0 (the empty entry) maps to -1. A -1 index, an out-of-range index or a null list all return
     * "".
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        if(stateDropdownField.spinner.count > 0 && stateDropdownField.hasOptionSelected()) {
            val position = stateDropdownField.spinner.selectedItemPosition - (if(mStatesHaveEmptyChoice) 1 else 0)
            val stateList = mStatesLiveData.value

            return if(stateList != null && (position >= 0) && (position < stateList.size)) {
                stateList[position].regionCode
            } else
                ""
        }

        return ""
    }

    /**
     * Rebuilds the state dropdown each time the inherited states list changes. A null list is
     * treated as empty.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>?> {
        return Observer { statesList ->
            val regionsNameList = mutableListOf<String>()
            val regionsCodesList = mutableListOf<String?>()

            var indexToSelect = -1

            if(statesList != null) {
                for (region in statesList) {
                    regionsNameList.add(region.regionName)
                    regionsCodesList.add(region.regionCode)
                }

                // The pending state is used up only when the new list contains its code; otherwise
                // it stays for a later list.
                if(Utils.isStringNonNull(mPendingStateSelection) && regionsCodesList.contains(mPendingStateSelection)) {
                    indexToSelect = regionsCodesList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }
            }

            // The flag is set before the spinner is refreshed, so listeners fired by the refresh
            // read the right position offset. If no pending state matched, an empty entry is shown
            // first and selected.
            mStatesHaveEmptyChoice = indexToSelect < 0
            if(indexToSelect >= 0) {
                stateDropdownField.refreshSpinnerElements(regionsNameList, indexToSelect)
            } else {
                stateDropdownField.refreshSpinnerElementsWithEmptyChoice(regionsNameList, 0)
            }

            // With no regions, the dropdown is hidden. The stored state is cleared in place
            // without queuing a server update.
            stateDropdownField.visibility = if(regionsNameList.isEmpty()) View.GONE else View.VISIBLE

            if(regionsNameList.isEmpty()) {
                mUserFormDataLiveData.value?.state = ""
            }

            // Once a non-empty states list exists, the zipcode already entered is used to try to
            // detect the state.
            if(this.zipcodeField != null && this.zipcodeField.getFieldData() != null && !regionsNameList.isEmpty()){
                autoDetectState(this.zipcodeField.getFieldData())
            }
        }
    }

    /**
     * Fills the country dropdown and picks a default. The commerce base country comes first, then
     * the device locale's country name, then index 0.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>?> {
        return Observer { countriesList ->
            if(countriesList != null) {
                val countriesNameList = mutableListOf<String>()

                for (region in countriesList) {
                    countriesNameList.add(region.countryName)
                }

                // Default index: device's country index
                var indexToSelect = countriesNameList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))

                //Commerce base country
                val baseInfos = CommerceRepository.getInstance().getCommerceInfos().value

                if(baseInfos != null) {
                    val baseCountryCode = baseInfos.commerce_address.country

                    if(baseCountryCode != null) {
                        // When base infos carry a country code, its result replaces the device
                        // index even if the name is not found. For example, a code missing from
                        // the list gives -1, which becomes 0 below rather than the device's
                        // country.
                        indexToSelect = countriesNameList.indexOf(
                                ShippingUtils.getCountryNameByCode(countriesList, baseCountryCode))
                    }
                }

                indexToSelect = if(indexToSelect < 0) 0 else indexToSelect
                countryDropdownField.refreshSpinnerElements(countriesNameList, indexToSelect)

                // States are requested for whichever country was just selected.
                requestStatesForSelectedDropdown()
            }
        }
    }

    private fun onAutoDetectedStateObserve(): Observer<String?> {
        // A detected state code is looked up in the current states list.
        // updateSelectedStateByIndex ignores a code that is not found (-1), and nothing happens
        // while the states list is null.
        return Observer { stateCode ->
            if(stateCode != null) {
                val statesList = mStatesLiveData.value

                if(statesList != null) {
                    val stateIndexToSelect = ShippingUtils.getIndexOfStateCode(statesList, stateCode)
                    updateSelectedStateByIndex(stateIndexToSelect)
                }
            }
        }
    }

    /**
     * Converts a states list index to a spinner position by adding one when the empty entry is
     * shown. For example, index 2 becomes spinner position 3.
     */
    private fun updateSelectedStateByIndex(indexToSelect: Int) {
        val spinnerIndex = indexToSelect + (if(mStatesHaveEmptyChoice) 1 else 0)
        // Selection is changed only when it differs, which avoids firing the state listener for no
        // change.
        if(indexToSelect != -1 && stateDropdownField.spinner.selectedItemPosition != spinnerIndex) {
            stateDropdownField.setSelection(spinnerIndex)
        }
    }

    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            /**
             * Any edit in a watched field rebuilds the whole address from every field and
             * dropdown. It then queues a delayed update, so a burst of keystrokes results in a
             * single server flag.
             */
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Editing state is flagged on every change, including programmatic ones.
                // updateAddressServer resets it to false when the update runs.
                mViewModel.changeEditingFormState(true)

                if (!mIsUpdatingContent) {
                    val userFormData = getCurrentUserFormData()
                    // These writes go into the stored address object itself when one exists, as
                    // getCurrentUserFormData returns it directly.
                    userFormData.company = companyField.getFieldData()
                    userFormData.vatNumber = vatNumberField.getFieldData()
                    userFormData.street = addressField.getFieldData()
                    userFormData.extra = address2Field.getFieldData()
                    userFormData.zipcode = zipcodeField.getFieldData()
                    userFormData.city = cityField.getFieldData()
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    userFormData.countryLabel = countryDropdownField.fieldData
                    userFormData.stateLabel = stateDropdownField.fieldData
                    userFormData.state = getStateCodeFromSelectedDropdown()

                    updateAddressServer(true, userFormData)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
    }

    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            /**
             * Acts only when base infos are loaded and VAT visibility is OPTIONAL. The sequence is
             * assumed non-null.
             */
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                if(mViewModel.mCommerceBaseInfosLiveData.value != null &&
                        mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility == FieldVisibility.OPTIONAL) {
                    // The first character typed into company reveals the VAT field with an
                    // animated transition. Emptying company hides the VAT field and clears it, so
                    // a stale VAT number does not remain.
                    if(sequence!!.length > 0 && vatNumberField.visibility != View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(formContainer)
                        vatNumberField.visibility = View.VISIBLE
                    } else if (sequence.length == 0) {
                        TransitionManager.beginDelayedTransition(formContainer)
                        vatNumberField.visibility = View.GONE
                        vatNumberField.cleanField()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
    }

    /**
     * The address is published straight away so observers see the local change. The server flag is
     * set either immediately or after TIME_TO_UPDATE_MULTIPLE.
     */
    fun updateAddressServer(hasDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        // Passing null removes every pending callback and message on this handler, so only the
        // latest delayed update can run.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        // setValue must run on the main thread, so this method must be called from it.
        mUserFormDataLiveData.value = currentUserFormData

        if(hasDelay) {
            // The delayed runnable ends the editing state, flags the address and sets it again, so
            // observers receive a second value that carries toUpdateOnServer.
            val mUpdateDelayRunnable = Runnable {
                mViewModel.changeEditingFormState(false)
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = currentUserFormData
            }

            mUpdateDelayHandler.postDelayed(mUpdateDelayRunnable, TIME_TO_UPDATE_MULTIPLE)
        } else {
            mViewModel.changeEditingFormState(false)
            currentUserFormData.toUpdateOnServer = true
            // postValue delivers the flagged address on a later main-thread pass rather than
            // synchronously.
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * With the default -1, fields are checked in form order and the first one not ready is
     * returned. A field id checks only that field. VAT counts only while it is visible, the
     * country fails when no valid code is selected, and the state counts only when its spinner has
     * items. null means no error.
     */
    fun getFieldViewWithError(fieldViewId: Int = -1): View? {
        if(((fieldViewId == R.id.view_tv_company_field) || (fieldViewId == -1)) &&
                !companyField.isFieldReadyToBeSent()) {
            return companyField
        }

        if(((fieldViewId == R.id.view_tv_vat_number_field) || (fieldViewId == -1)) &&
                !vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) {
            return vatNumberField
        }

        if(((fieldViewId == R.id.view_tv_address_field) || (fieldViewId == -1)) &&
                !addressField.isFieldReadyToBeSent()) {
            return addressField
        }

        if(((fieldViewId == R.id.view_tv_address2_field) || (fieldViewId == -1)) &&
                !address2Field.isFieldReadyToBeSent()) {
            return address2Field
        }

        if(((fieldViewId == R.id.view_tv_zipcode_field) || (fieldViewId == -1)) &&
                !zipcodeField.isFieldReadyToBeSent()) {
            return zipcodeField
        }

        if(((fieldViewId == R.id.view_tv_city_field) || (fieldViewId == -1)) &&
                !cityField.isFieldReadyToBeSent()) {
            return cityField
        }

        if(((fieldViewId == R.id.view_dropdown_country_field) || (fieldViewId == -1)) &&
                !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            return countryDropdownField
        }

        if(((fieldViewId == R.id.view_dropdown_state_field) || (fieldViewId == -1)) &&
                stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.fieldData)) {
            return stateDropdownField
        }

        return null
    }

    // Only the first field in error is animated
    fun displayFieldError(fieldViewId: Int = -1) {
        // The fields are checked in the same order and under the same conditions as
        // getFieldViewWithError, so the animated field is the one that method returns.
        if(((fieldViewId == R.id.view_tv_company_field) || (fieldViewId == -1)) &&
                !companyField.isFieldReadyToBeSent()) {
            companyField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_tv_vat_number_field) || (fieldViewId == -1)) &&
                !vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) {
            vatNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_tv_address_field) || (fieldViewId == -1)) &&
                !addressField.isFieldReadyToBeSent()) {
            addressField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_tv_address2_field) || (fieldViewId == -1)) &&
                !address2Field.isFieldReadyToBeSent()) {
            address2Field.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_tv_zipcode_field) || (fieldViewId == -1)) &&
                !zipcodeField.isFieldReadyToBeSent()) {
            zipcodeField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_tv_city_field) || (fieldViewId == -1)) &&
                !cityField.isFieldReadyToBeSent()) {
            cityField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_dropdown_country_field) || (fieldViewId == -1)) &&
                !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if(((fieldViewId == R.id.view_dropdown_state_field) || (fieldViewId == -1)) &&
                stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.fieldData)) {
            stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }
}
