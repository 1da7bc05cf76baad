/*
 * Linear lookups over a list of GBGeoRegion: they translate between country names and codes, list
 * country names, fetch a region by code and find a region's index by its region code. Each lookup
 * stops at the first match. A null list gives "", an empty list, null or -1 instead of throwing,
 * but a region whose compared field is null throws through !!.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

import java.util.ArrayList

object ShippingUtils {

    fun getCountryCodeByName(shops: List<GBGeoRegion>?, countryName: String): String {
        if (shops == null)
            return ""
        for (shop in shops) {
            // contentEquals is an exact, case-sensitive match, so "france" does not find "France".
            if (shop.countryName!!.contentEquals(countryName)) {
                shop.let {
                    return it.countryCode
                }
            }

        }
        return ""
    }

    fun getCountryNameByCode(shops: List<GBGeoRegion>?, countryCode: String): String {
        if (shops == null)
            return ""
        for (shop in shops) {
            if (shop.countryCode!!.contentEquals(countryCode)) {
                shop.let { return it.countryName }
            }
        }
        return ""
    }

    /**
     * Names are kept in list order, nulls and duplicates included.
     */
    fun getCountriesNameList(shops: List<GBGeoRegion>?): List<String?> {
        val countryNames = ArrayList<String?>()
        if (shops != null) {
            for (shop in shops) {
                countryNames.add(shop.countryName)
            }
        }
        return countryNames
    }

    fun getGeoRegionFromCountryCode(shops: List<GBGeoRegion>?, countryCode: String): GBGeoRegion? {
        if (shops != null) {
            for (shop in shops) {
                if (shop.countryCode!!.contentEquals(countryCode)) {
                    return shop
                }
            }
        }
        return null
    }

    fun getIndexOfStateCode(regions: List<GBGeoRegion>?, stateCode: String): Int {
        if (regions != null) {
            for (region in regions) {
                if (region.getRegionCode()!!.contentEquals(stateCode)) {
                    // indexOf scans again from the start and uses equals, so it returns the index
                    // of the first element equal to this region.
                    return regions.indexOf(region)
                }
            }
        }
        return -1
    }
}
