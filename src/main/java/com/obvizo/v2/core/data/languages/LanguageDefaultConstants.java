package com.obvizo.v2.core.data.languages;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts shown when the app's language has none for a key (see {@link Languages#getString}).
 */
public class LanguageDefaultConstants {

    public static final Map<String, String> defaultConstantMap = new HashMap<>();

    static {
        defaultConstantMap.put("GB_TXT_NO_CONNECTION_ERROR", "The content could not be loaded. Check your connection and try again.");
    }
}
