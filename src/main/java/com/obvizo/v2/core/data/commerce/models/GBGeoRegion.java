package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.text.Collator;
import java.util.Comparator;

/**
 * A country the shop ships to, {@code {"country_code": "US", "country_name": "United States",
 * "nb_regions": 50}}, or one of its states, {@code {"region_code": "WA", "region_name":
 * "Washington", "country_code": "US"}}.
 */
public class GBGeoRegion {

    /**
     * Orders regions by their names, as the user's language sorts them.
     */
    public static class RegionNameComparator implements Comparator<GBGeoRegion> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(GBGeoRegion first, GBGeoRegion second) {
            return mCollator.compare(first.regionName != null ? first.regionName : "", second.regionName != null ? second.regionName : "");
        }
    }

    public String countryCode;
    public String countryName;
    public int nbRegions;
    public String regionCode;
    public String regionName;

    public GBGeoRegion(JSONObject json) {
        countryCode = json.optString("country_code");
        countryName = json.optString("country_name");
        nbRegions = json.optInt("nb_regions");
        regionCode = json.optString("region_code");
        regionName = json.optString("region_name");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * @return how many states the country has, 0 when the shop asks none
     */
    public int getNbRegions() {
        return nbRegions;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }
}
