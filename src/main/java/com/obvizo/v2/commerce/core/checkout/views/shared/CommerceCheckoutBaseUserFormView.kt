/*
 * A base form view that loads country and state lists through GeoAPIManager and guesses the state
 * from a postal code. generateCountriesElements and requestStatesForSelectedDropdown register this
 * view as the listener, and onRequestResponse posts the results into LiveData. Postal code edits
 * go through the TextWatcher to autoDetectState, which waits on a main-looper handler before
 * running a local or remote state lookup and posting the guess. The country list must be loaded
 * and the country dropdown filled before state requests or detection run, since both read that
 * dropdown and the loaded countries.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.users.data.GBCustomerAddress
import java.util.Collections

open class CommerceCheckoutBaseUserFormView : RelativeLayout,
    GeoAPIManager.GeoAPIManagerListener {

    companion object {
        val TIME_TO_UPDATE_MULTIPLE:Long = 1000
        /**
         * Debounce delay in milliseconds between the last postal code edit and the state lookup.
         */
        private val TIME_BETWEEN_STATE_UPDATES:Long = 500
    }

    lateinit var mViewModel: CommerceCheckoutViewModel
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
    /**
     * These are written with postValue, so the geo callbacks may deliver results from any thread.
     */
    var mStatesLiveData:MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    var mCountriesLiveData:MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    var mAutoDetectedStateLiveData:MutableLiveData<String> = MutableLiveData()
    lateinit var mOrderLiveData:MutableLiveData<GBOrder>
    /**
     * Created on first use in autoDetectState and bound to the main looper; it is separate from
     * mUpdateDelayHandler.
     */
    private var mHandler: Handler? = null
    val mUpdateDelayHandler = Handler()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * countryRequest picks the LiveData to update; a null result posts an empty list so observers
     * clear their choices.
     */
    override fun onRequestResponse(regions: List<GBGeoRegion>?, countryRequest: Boolean) {
        regions?.let { regionsList ->
            if (countryRequest) {
                this.mCountriesLiveData.postValue(regionsList)
            } else {
                // The regions are sorted on a copy, so the list passed in by the caller keeps its
                // order.
                val countrySateList = ArrayList(regionsList)
                Collections.sort(countrySateList, GBGeoRegion.RegionNameComparator())
                this.mStatesLiveData.postValue(countrySateList)
            }
        } ?: run {
            if (countryRequest){
                this.mCountriesLiveData.postValue(ArrayList())
            }else{
                this.mStatesLiveData.postValue(ArrayList())
            }
        }
    }

    fun generateCountriesElements() {
        GeoAPIManager.instance().getShippingCountries(this@CommerceCheckoutBaseUserFormView)
    }

    fun requestStatesForSelectedDropdown() {
        GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown())
    }

    /**
     * The country field's data must be non-null, or the !! throws; the name is mapped to a code
     * using the loaded countries.
     */
    fun getCountryCodeFromSelectedDropdown():String{
        return ShippingUtils.getCountryCodeByName(
            mCountriesLiveData.value,
            findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).fieldData!!
        )
    }


    fun onTextWatchForAutocompletion():TextWatcher{
        return object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            /**
             * Runs on every change, so every keystroke restarts the detection delay.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newPostalCodeValue = s.toString()
                autoDetectState(newPostalCodeValue)
            }
            override fun afterTextChanged(s: Editable?) {}
        }
    }

    fun autoDetectState(postalCode: String) {
        if (mHandler == null) {
            mHandler = Handler(Looper.getMainLooper())
        }
        // Drops any pending lookup so only the last edit within 500 ms runs; typing 7, 75 and 750
        // quickly gives one lookup, for 750.
        mHandler!!.removeCallbacksAndMessages(null)
        val detectionRunnable = Runnable {
            // The country is read when the runnable fires, not when the key was typed.
            val countryCode:String = getCountryCodeFromSelectedDropdown()
            if (AddressStateGuesser.isLocallyDetected(countryCode)){

                val newState = AddressStateGuesser.getState(countryCode,postalCode)
                mAutoDetectedStateLiveData.postValue(newState)

            }else{
                val geoRegion = ShippingUtils.getGeoRegionFromCountryCode(mCountriesLiveData.value,countryCode)
                // A remote guess is made only for countries that report at least one region;
                // otherwise nothing is posted and the previous guess stays.
                if (geoRegion != null && geoRegion.nbRegions>0 ){
                    AddressStateGuesser.getShippingStateFromCountryZipcode(
                        countryCode,
                        postalCode
                    ) { postValue ->
                        mAutoDetectedStateLiveData.postValue(
                            postValue
                        )
                    }
                }
            }
        }
        mHandler!!.postDelayed(
            detectionRunnable,
            TIME_BETWEEN_STATE_UPDATES
        )
    }
}
