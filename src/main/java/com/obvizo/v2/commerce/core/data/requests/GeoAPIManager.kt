package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.data.Settings
import org.apache.commons.io.IOUtils
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * The countries the shop ships to and their states, from the commerce API:
 * `GET /commerceapi/v1.3/front/geo/<webzineId>/countries/` answers {"countries": [...]} and
 * `.../countries/<code>/states/` answers {"states": [...]} (see [GBGeoRegion]).
 */
class GeoAPIManager private constructor() {

    /**
     * Told the regions asked, or null when the request failed, on the thread of the request.
     */
    interface GeoAPIManagerListener {
        fun onRequestResponse(regions: List<GBGeoRegion>?, countryRequest: Boolean)
    }

    fun getShippingCountries(listener: GeoAPIManagerListener) {
        request(countriesUrl(), "countries", listener, true)
    }

    fun getStates(listener: GeoAPIManagerListener, countryCode: String) {
        request(countriesUrl() + countryCode + "/states/", "states", listener, false)
    }

    private fun request(url: String, key: String, listener: GeoAPIManagerListener, countryRequest: Boolean) {
        GBThreadPoolExecutor.instance().execute {
            listener.onRequestResponse(fetchRegions(url, key), countryRequest)
        }
    }

    companion object {
        private val TAG = GeoAPIManager::class.java.simpleName
        private val sInstance = GeoAPIManager()

        @JvmStatic
        fun instance(): GeoAPIManager = sInstance

        internal fun countriesUrl(): String =
                CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/geo/" + Settings.getWebzineid() + "/countries/"

        /**
         * Blocking.
         *
         * @return the regions listed under [key] in the answer, null if the request failed
         */
        internal fun fetchRegions(url: String, key: String): List<GBGeoRegion>? {
            val json = fetch(url) ?: return null
            val array = json.optJSONArray(key) ?: return null
            return (0 until array.length()).map { GBGeoRegion(array.getJSONObject(it)) }
        }

        internal fun fetch(url: String): JSONObject? {
            return try {
                val result = AuthJWTRequests.get(url, null, null, 30000, 2)
                if (result.is2XX()) JSONObject(IOUtils.toString(result.downloadStream, StandardCharsets.UTF_8)) else null
            } catch (e: Exception) {
                GBLog.e(TAG, "no answer from $url", e)
                null
            }
        }
    }
}
