package com.obvizo.v2.core.users.v1.profile.utils;

import com.obvizo.v2.core.data.models.GBPushSetting;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers of the user profile's screens.
 */
public class GBProfileUtils {

    /**
     * @return the same settings, their section titles in alphabetical order whatever their case
     */
    public static Map<String, List<GBPushSetting>> orderPushSettingsAlphabetically(Map<String, List<GBPushSetting>> settings) {
        Map<String, List<GBPushSetting>> ordered = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ordered.putAll(settings);
        return ordered;
    }
}
