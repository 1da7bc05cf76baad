package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import org.json.JSONObject

/**
 * Finds the state of an address from its postal code: for Canada from the code's first letter,
 * which names the province; for the other countries the commerce API looks it up
 * (`GET .../geo/<webzineId>/countries/<code>/states/?zipcode=` answers {"state": "<code>"}).
 */
object AddressStateGuesser {

    /** Canadian provinces by the first letter of their postal codes. */
    private val CANADA_PROVINCES = mapOf(
            'A' to "NL", 'B' to "NS", 'C' to "PE", 'E' to "NB", 'G' to "QC", 'H' to "QC", 'J' to "QC",
            'K' to "ON", 'L' to "ON", 'M' to "ON", 'N' to "ON", 'P' to "ON", 'R' to "MB", 'S' to "SK",
            'T' to "AB", 'V' to "BC", 'X' to "NT", 'Y' to "YT")

    /**
     * @return true when the state of that country's postal codes is found here, without the API
     */
    fun isLocallyDetected(countryCode: String): Boolean {
        return countryCode == "CA"
    }

    /**
     * @return the state of the postal code, null if none is found
     */
    fun getState(countryCode: String, postalCode: String): String? {
        if (countryCode == "CA") {
            return postalCode.trim().uppercase().firstOrNull()?.let { CANADA_PROVINCES[it] }
        }
        return null
    }

    /**
     * Asks the commerce API the state of the postal code; [callback] gets it, or null, on the
     * thread of the request.
     */
    fun getShippingStateFromCountryZipcode(countryCode: String, postalCode: String, callback: (String?) -> Unit) {
        GBThreadPoolExecutor.instance().execute {
            val url = GeoAPIManager.countriesUrl() + countryCode + "/states/"
            val answer: JSONObject? = GeoAPIManager.fetch(android.net.Uri.parse(url).buildUpon().appendQueryParameter("zipcode", postalCode).build().toString())
            callback(answer?.optString("state")?.takeIf { it.isNotEmpty() })
        }
    }
}
