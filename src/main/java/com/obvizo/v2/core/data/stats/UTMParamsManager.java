package com.obvizo.v2.core.data.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * The campaign (UTM) parameters of the app's current visit, which the shop's API requests carry.
 * The app holds none until a campaign link opened it.
 */
public class UTMParamsManager {

    private static UTMParamsManager sInstance;

    private final Map<String, String> mUTMParams = new HashMap<>();

    public static synchronized UTMParamsManager getInstance() {
        if (sInstance == null) {
            sInstance = new UTMParamsManager();
        }
        return sInstance;
    }

    /**
     * @return the parameters by name (utm_source, utm_medium…); empty when none
     */
    public Map<String, String> getUTMParams() {
        return mUTMParams;
    }
}
