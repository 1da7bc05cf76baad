package com.obvizo.v2.core.forms.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The world's countries named in the device's language, for the forms' country lists.
 */
public class LocalizedCountries {

    private static LocalizedCountries sInstance;

    private Locale mLocale;
    private final List<String> mCountryNamesSorted = new ArrayList<>();
    private final Map<String, String> mCodesByName = new HashMap<>();

    public static synchronized LocalizedCountries getInstance() {
        if (sInstance == null || !Locale.getDefault().equals(sInstance.mLocale)) {
            sInstance = new LocalizedCountries();
        }
        return sInstance;
    }

    private LocalizedCountries() {
        mLocale = Locale.getDefault();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(mLocale);
            if (!mCodesByName.containsKey(name)) {
                mCodesByName.put(name, code);
                mCountryNamesSorted.add(name);
            }
        }
        Collections.sort(mCountryNamesSorted, Collator.getInstance(mLocale));
    }

    /**
     * @return the names of the countries in the device's language, in its alphabetical order
     */
    public List<String> getCountryNamesSorted() {
        return mCountryNamesSorted;
    }

    /**
     * @return the ISO code (upper case) of the country of that name, "" if none
     */
    public String getCodeByCountryName(String countryName) {
        String code = countryName != null ? mCodesByName.get(countryName) : null;
        return code != null ? code : "";
    }
}
