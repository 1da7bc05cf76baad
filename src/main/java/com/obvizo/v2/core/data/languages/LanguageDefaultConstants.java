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
        /* ---- Articles, sounds, players and push settings ---- */
        defaultConstantMap.put("GB_TXT_56", "Share");
        defaultConstantMap.put("CODE_COMMENT", "Comments");
        defaultConstantMap.put("GB_TXT_148", "Favorites");
        defaultConstantMap.put("GB_TXT_336", "No comments yet.");
        defaultConstantMap.put("GB_TXT_43", "Write a comment");
        defaultConstantMap.put("GB_TXT_44", "Your name");
        defaultConstantMap.put("ENTERTEXT", "Enter your comment");
        defaultConstantMap.put("COMMENTAIRE_23", "Your comment is posted.");
        defaultConstantMap.put("GB_SETTINGS_11", "Your comment could not be posted.");
        defaultConstantMap.put("GB_ACCESSIBILITY_NAVBAR_BACK_BUTTON", "Back");
        defaultConstantMap.put("GB_ACCESSIBILITY_NAVBAR_MORE_BUTTON", "More");
        defaultConstantMap.put("GB_ACCESSIBILITY_PROFILE_V3_SETTINGS_CLOSE", "Close");
    }
}
