/*
 * A form field view that collects a postal address in five text inputs and a country dropdown,
 * then serializes them into a JSON fragment keyed by the field id. Each constructor inflates the
 * same layout and binds the child views. initField then styles the inputs from per-section and
 * per-field settings, adds non-empty validators when the field is required, and shows the optional
 * top placeholder and instructions. When geolocation autocompletion is enabled, it wires a map
 * icon that fills the inputs from the device's last known location. That prefill runs once
 * silently at init and again, with feedback, on each icon tap. The dropdown adapter kept in
 * mAdapter is read both when prefilling a country and when turning the selected country name into
 * a lowercase code for the output.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.core.forms.utils.LocalizedCountries
import com.obvizo.v2.data.Settings
import com.obvizo.v2.modules.geoloc.GBGeolocModuleManager

import java.util.Locale

/**
 * Flags and style values such as mIsRequired, mIsRtl, mFieldTextColor, mInstructions and mId are
 * not declared here and are read as inherited from GBMatFieldCommon.
 */
class GBMatFieldAddress : GBMatFieldCommon {
    /**
     * Assigned in generateSpinnerElements, which runs inside initField. fillFieldsWithAddress and
     * generateSpinnerElements dereference it with !!, so calling fillFieldsWithAddress before
     * initField throws a NullPointerException.
     */
    var mAdapter: FormsDrowpdownCustomAdapter? = null
    var TAG = "GBMatFieldAddress"

    /**
     * All three constructors inflate and bind identically. A change to a layout id has to be made
     * in each of them, and a missing id fails here because the lateinit properties are non-null.
     */
    constructor(context: Context?) : super(context) {
        // Passing attachToRoot as true adds the inflated children to this view, which is why the
        // findViewById calls below resolve against this.
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_address, this, true)

        topPlaceholder = findViewById(R.id.view_field_top_placeholder)
        addressEditText = findViewById(R.id.view_field_address_edittext)
        address2EditText = findViewById(R.id.view_field_address2_edittext)
        cityAndStateContainer = findViewById(R.id.view_field_city_and_state_container)
        cityEditText = findViewById(R.id.view_field_city_edittext)
        stateEditText = findViewById(R.id.view_field_state_edittext)
        postalAndCountryContainer = findViewById(R.id.view_field_postal_and_country_container)
        postalEditText = findViewById(R.id.view_field_postal_edittext)
        countrySpinner = findViewById(R.id.view_field_country_spinner)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    /**
     * Same inflation and binding as the single-argument constructor, used when the view is created
     * from XML attributes.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_address, this, true)

        topPlaceholder = findViewById(R.id.view_field_top_placeholder)
        addressEditText = findViewById(R.id.view_field_address_edittext)
        address2EditText = findViewById(R.id.view_field_address2_edittext)
        cityAndStateContainer = findViewById(R.id.view_field_city_and_state_container)
        cityEditText = findViewById(R.id.view_field_city_edittext)
        stateEditText = findViewById(R.id.view_field_state_edittext)
        postalAndCountryContainer = findViewById(R.id.view_field_postal_and_country_container)
        postalEditText = findViewById(R.id.view_field_postal_edittext)
        countrySpinner = findViewById(R.id.view_field_country_spinner)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    /**
     * Same inflation and binding, with an explicit default style passed to the superclass.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_address, this, true)

        topPlaceholder = findViewById(R.id.view_field_top_placeholder)
        addressEditText = findViewById(R.id.view_field_address_edittext)
        address2EditText = findViewById(R.id.view_field_address2_edittext)
        cityAndStateContainer = findViewById(R.id.view_field_city_and_state_container)
        cityEditText = findViewById(R.id.view_field_city_edittext)
        stateEditText = findViewById(R.id.view_field_state_edittext)
        postalAndCountryContainer = findViewById(R.id.view_field_postal_and_country_container)
        postalEditText = findViewById(R.id.view_field_postal_edittext)
        countrySpinner = findViewById(R.id.view_field_country_spinner)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    /**
     * super.initField runs before any inherited flag or style value is read below.
     * customizeAllAddressFields must come before the geoloc block, because it creates mAdapter,
     * which fillFieldsWithAddress needs when it selects a country.
     */
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        customizeAllAddressFields(sectionId, fieldId)

        // Each call appends validators to the inputs' lists, so running initField again on the
        // same view adds a second set.
        initInputValidators()

        //Top Placeholder
        if (Utils.isStringValid(
                Settings.getGbsettingsSectionsFieldsPlaceholder(
                    sectionId,
                    fieldId,
                    mIsRequired
                )
            )
        ) {
            // Styled with the field's main text size, color and typeface. When the placeholder
            // setting is not a valid string, the view keeps its layout visibility and the setting
            // is not read again.
            topPlaceholder.setTextSize(mFieldTextSize)
            topPlaceholder.setTextColor(mFieldTextColor)
            topPlaceholder.setTypeface(mFieldTextTypeface)
            topPlaceholder.text =
                Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            topPlaceholder.setVisibility(VISIBLE)

            // Text is aligned to the reading start, so END in right-to-left layouts and START
            // otherwise.
            topPlaceholder.setGravity(if (mIsRtl) Gravity.END else Gravity.START)
        }

        //Geoloc
        if (Settings.getGbsettingsSectionsFieldsAutocompletiongeoloc(
                sectionId,
                fieldId
            ) && Geocoder.isPresent()
        ) {
            // The block runs only when the autocompletion setting is on and the platform reports a
            // Geocoder backend. The map icon is tinted with the configured geoloc button
            // background color.
            val geolocbuttonbackgroundcolor =
                Settings.getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(
                    sectionId,
                    fieldId
                )

            val icon =
                UiUtils.createColoredDrawable(DataManager.getVectorDrawableFromResource(com.obvizo.mygbcommerce.R.drawable.maps_point_icon), geolocbuttonbackgroundcolor)

            // A tap passes showError true, so failures produce a toast or a permission prompt,
            // while the init call below stays silent.
            val iconClickListener = View.OnClickListener{ autoFillFields(true) }

            // The icon goes on the trailing side of the address input: the left indicator in
            // right-to-left layouts, the right one otherwise.
            if (mIsRtl) {
                addressEditText.leftIndicator.setIcon(icon)
                addressEditText.leftIndicator.setOnClickListener(iconClickListener)
            } else {
                addressEditText.rightIndicator.setIcon(icon)
                addressEditText.rightIndicator.setOnClickListener(iconClickListener)
            }

            // This silent prefill at init shows nothing when there is no last known location or
            // permission. An empty geocoder result or a geocoding exception shows nothing either.
            autoFillFields(false)
        }

        //Instructions
        if (Utils.isStringValid(mInstructions)) {
            // Styled with the subtitle size, color and typeface rather than the main text values,
            // and shown only when mInstructions is a valid string.
            instructionsTextView.setTextSize(mFieldSubtitleSize)
            instructionsTextView.setTextColor(mFieldSubtitleColor)
            instructionsTextView.setTypeface(mFieldSubtitleTypeface)
            instructionsTextView.text = mInstructions
            instructionsTextView.setVisibility(VISIBLE)
            instructionsTextView.setGravity(if (mIsRtl) Gravity.END else Gravity.START)
        }

        // Direction is applied last, after every input has been styled and possibly filled.
        setupLayoutDirection()
    }

    /**
     * The five text inputs get the same treatment: default font, border and inner text colors, a
     * hint from its own placeholder setting, and single-line entry. The spinner instead gets a
     * transparent background with the border color, then its adapter and default selection.
     */
    private fun customizeAllAddressFields(sectionId: String, fieldId: String) {
        //Address
        addressEditText.initDefaultMaterialTextFont()
        // The inner EditText's text color is set directly as well as through setColors, so typed
        // text uses mFieldInsideTextColor.
        addressEditText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        addressEditText.editText.setTextColor(mFieldInsideTextColor)
        addressEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress(sectionId, fieldId))
        addressEditText.editText.setSingleLine(true)

        //Address2
        address2EditText.initDefaultMaterialTextFont()
        address2EditText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        address2EditText.editText.setTextColor(mFieldInsideTextColor)
        address2EditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress2(sectionId, fieldId))
        address2EditText.editText.setSingleLine(true)

        //City
        cityEditText.initDefaultMaterialTextFont()
        cityEditText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        cityEditText.editText.setTextColor(mFieldInsideTextColor)
        cityEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholdercity(sectionId, fieldId))
        cityEditText.editText.setSingleLine(true)

        //State
        stateEditText.initDefaultMaterialTextFont()
        stateEditText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        stateEditText.editText.setTextColor(mFieldInsideTextColor)
        stateEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderstate(sectionId, fieldId))
        stateEditText.editText.setSingleLine(true)

        //PostalCode
        postalEditText.initDefaultMaterialTextFont()
        postalEditText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        postalEditText.editText.setTextColor(mFieldInsideTextColor)
        postalEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderzipcode(sectionId, fieldId))
        postalEditText.editText.setSingleLine(true)

        //Country
        countrySpinner.background = FormFactory.createFieldBackground(
            countrySpinner.context,
            Color.TRANSPARENT,
            mFieldBorderColor,
            true
        )

        // minimumHeight gives a floor before layout. The pre-draw listener below then fixes the
        // exact height to the same dimension.
        countrySpinner.minimumHeight =
            countrySpinner.resources.getDimensionPixelSize(com.obvizo.mygbcommerce.R.dimen.gb_edittext_hint_height)
        generateSpinnerElements(sectionId, fieldId)

        //Force the spinner height once, right before its first draw
        countrySpinner.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
            // The listener removes itself first so it runs only once. Changing layoutParams
            // requests a new layout, and returning true lets the current draw continue.
            override fun onPreDraw(): Boolean {
                countrySpinner.viewTreeObserver.removeOnPreDrawListener(this)

                val lp = countrySpinner.layoutParams
                lp.height =
                    countrySpinner.resources.getDimensionPixelSize(com.obvizo.mygbcommerce.R.dimen.gb_edittext_hint_height)
                countrySpinner.layoutParams = lp

                return true
            }
        })
    }

    /**
     * Only the five text inputs are switched here. The spinner gets its direction by having mIsRtl
     * passed to its adapter in generateSpinnerElements.
     */
    private fun setupLayoutDirection() {
        addressEditText.setRTL(mIsRtl)
        address2EditText.setRTL(mIsRtl)
        cityEditText.setRTL(mIsRtl)
        stateEditText.setRTL(mIsRtl)
        postalEditText.setRTL(mIsRtl)
    }

    /**
     * Each input's text is assigned its own current value, which re-runs the GBMatEditText text
     * setter without changing content. The spinner is not touched.
     */
    override fun refreshDisplayedContent() {
        addressEditText.text = addressEditText.text

        address2EditText.text = address2EditText.text

        cityEditText.text = cityEditText.text

        stateEditText.text = stateEditText.text

        postalEditText.text = postalEditText.text
    }

    /**
     * address2 and the country are not checked, so an empty second line still counts as filled,
     * while an empty state does not.
     */
    override fun isFieldFilled(): Boolean {
        return Utils.isStringValid(addressEditText.text)
                && Utils.isStringValid(cityEditText.text)
                && Utils.isStringValid(stateEditText.text)
                && Utils.isStringValid(postalEditText.text)
    }

    /**
     * Only the text inputs are cleared. The country selection stays where it was.
     */
    override fun cleanField() {
        addressEditText.clearText()
        address2EditText.clearText()
        cityEditText.clearText()
        stateEditText.clearText()
        postalEditText.clearText()
    }

    /**
     * address2 never gets a validator, because it is optional even when the field is required.
     */
    private fun initInputValidators() {
        if (mIsRequired) {
            addressEditText.inputValidators.add(GBNotEmptyInputValidator())
            cityEditText.inputValidators.add(GBNotEmptyInputValidator())
            stateEditText.inputValidators.add(GBNotEmptyInputValidator())
            postalEditText.inputValidators.add(GBNotEmptyInputValidator())
        }
    }

    /**
     * This field type has no pattern check, so it always reports success.
     */
    override fun isRegexOK(): Boolean {
        return true
    }

    /**
     * The whole view shakes first, then each of the five inputs runs its own error display,
     * including the optional address2.
     */
    override fun animateFieldError() {
        processErrorTranslateAnimationWithView(this)

        addressEditText.processFieldError()
        address2EditText.processFieldError()
        cityEditText.processFieldError()
        stateEditText.processFieldError()
        postalEditText.processFieldError()
    }

    /**
     * The country goes out as the lowercase code of the selected dropdown entry, not the displayed
     * name.
     */
    override fun getFieldData(): String? {
        return formatToJson(
            addressEditText.text,
            address2EditText.text,
            cityEditText.text,
            stateEditText.text,
            postalEditText.text,
            countryCodeFromSelectedDropdown
        )
    }

    /**
     * Produces a key/value fragment rather than a complete object, so the caller must wrap it. For
     * example, with mId "shipping" and the country "fr", the result reads "shipping":{"address":"1
     * Main St","address2":"",...,"country":"fr"}. Only the values pass through cleanQuotes, not
     * mId or the keys.
     */
    fun formatToJson(
        address: String,
        address2: String,
        city: String,
        state: String,
        zipCode: String,
        country: String
    ): String {
        return ("\"" + mId + "\":{"
                + getKeyValueJsonFormatted("address", address) + ","
                + getKeyValueJsonFormatted("address2", address2) + ","
                + getKeyValueJsonFormatted("city", city) + ","
                + getKeyValueJsonFormatted("state", state) + ","
                + getKeyValueJsonFormatted("zipCode", zipCode) + ","
                + getKeyValueJsonFormatted("country", country)
                + "}")
    }

    /**
     * For example, key "city" and value "Paris" give "city":"Paris". The value is passed through
     * the inherited cleanQuotes before being wrapped in quotes.
     */
    fun getKeyValueJsonFormatted(key: String, value: String): String {
        return "\"" + key + "\":\"" + cleanQuotes(value) + "\""
    }

    /**
     * Every constructor assigns all of these lateinit views, so they are usable from initField
     * onward.
     */
    lateinit var topPlaceholder: TextView
    lateinit var addressEditText: GBMatEditText
    lateinit var address2EditText: GBMatEditText
    lateinit var cityAndStateContainer: LinearLayout
    lateinit var cityEditText: GBMatEditText
    lateinit var stateEditText: GBMatEditText
    lateinit var postalAndCountryContainer: LinearLayout
    lateinit var postalEditText: GBMatEditText
    lateinit var countrySpinner: Spinner
    lateinit var instructionsTextView: TextView

    /**
     * The displayed name at the selected position is mapped back to a code through
     * LocalizedCountries, then lowercased with Locale.ROOT so the device locale cannot alter the
     * casing, for example "FR" becomes "fr".
     */
    private val countryCodeFromSelectedDropdown: String
        get() {
            val countryCode: String =
                LocalizedCountries.getInstance().getCodeByCountryName(mAdapter?.getItem(countrySpinner.selectedItemPosition))
            return countryCode.lowercase(Locale.ROOT)
        }

    /**
     * The adapter lists LocalizedCountries' sorted country names, and the same instance is stored
     * in mAdapter for later name lookups.
     */
    private fun generateSpinnerElements(sectionId: String, fieldId: String) {
        val adapter = FormsDrowpdownCustomAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            LocalizedCountries.getInstance().countryNamesSorted,
            mFieldInsideTextColor,
            16,
            null,
            true,
            mIsRtl
        )
        mAdapter = adapter
        countrySpinner.adapter = adapter

        //Default country
        val defaultcountrycode: Locale =
            Locale("", Settings.getGbsettingsSectionsFieldsDefaultcountry(sectionId, fieldId))
        // Locale("", code) carries only a region, so getDisplayCountry yields its name in the
        // device language, for example "FR" becomes "France" on an English device. The match below
        // works only if the adapter's names use that same language.
        val defaultCountrystring = defaultcountrycode.getDisplayCountry(Locale.getDefault())

        val position = mAdapter?.getPosition(defaultCountrystring)!!

        // getPosition returns -1 when the name is not in the list. In that case the selection is
        // left unchanged, and the spinner stays on its first entry.
        if (position > -1 && position < countrySpinner.count) {
            countrySpinner.setSelection(position)
        }
    }

    /**
     * Uses only cached last known locations and never requests a fresh fix. getFromLocation is a
     * synchronous call that runs on the calling thread, which is the UI thread for both the init
     * call and the icon tap.
     */
    private fun autoFillFields(showError: Boolean) {
        val locationManager: LocationManager =
            GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // GPS first, then the network provider
            var location: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            // When neither provider has a cached location, nothing is filled. The toast appears
            // only for the tap-driven call.
            if (location == null) {
                if (showError) {
                    showErrorMessage()
                }
                return
            }

            // The Geocoder is built with the application context and the default locale, so the
            // returned country name comes in that locale.
            val geocoder = Geocoder(GBApplication.getAppContext())

            try {
                // At most one result is requested. A null list makes the !! throw, and the inner
                // catch turns that into a logged error plus the optional toast.
                val addresses: List<Address> =
                    geocoder.getFromLocation(location.latitude, location.longitude, 1)!!

                if (addresses.isNotEmpty() && addresses[0] != null) {
                    fillFieldsWithAddress(addresses[0])
                    return
                }

                // This toast is shown only when showError is true, never on the silent call from
                // initField.
                if (showError) {
                    showErrorMessage()
                }
            } catch (e: Exception) {
                GBLog.e(TAG, "Error while using geocoding", e)

                if (showError) {
                    showErrorMessage()
                }
            }
        } catch (e: SecurityException) {
            GBLog.e(TAG, "Location permission not granted")

            if (showError && GBGeolocModuleManager.getInstance().isModuleActivated()) {
                GBGeolocModuleManager.getInstance().bridgeImplementation.showToastForLocationPermission()
            }
        }
    }

    /**
     * All five inputs are overwritten, including with null when the Address lacks a value. For
     * example, a result with a single address line passes null for address2.
     */
    fun fillFieldsWithAddress(address: Address?) {
        addressEditText.text = address?.getAddressLine(0)
        address2EditText.text = address?.getAddressLine(1)
        cityEditText.text = address?.locality
        stateEditText.text = address?.adminArea
        postalEditText.text = address?.postalCode

        // The geocoder's country name must equal a dropdown entry exactly, such as "Germany".
        // Otherwise getPosition gives -1 and the current country stays selected.
        val position = mAdapter?.getPosition(address?.countryName)!!

        if (position > -1 && position < countrySpinner.count) {
            countrySpinner.setSelection(position)
        }
    }

    /**
     * A single message serves every geolocation failure reported through it, whether there is no
     * cached location, no geocoder result, or a geocoding exception.
     */
    fun showErrorMessage() {
        Toast.makeText(context, Languages.getActivateGeolocation(), Toast.LENGTH_SHORT).show()
    }
}
