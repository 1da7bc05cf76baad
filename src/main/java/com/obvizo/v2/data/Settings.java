package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Settings (JSON) of the app the engine runs, with helpers to read any settings node.
 * The preview engine that loads an app's settings is not part of this build, so no settings are
 * held here and the getters of the current app return their defaults.
 */
public class Settings {

    /* Root of the current app's settings; null while none are loaded */
    private static JsonNode sSettings = null;

    /**
     * @return the object child {@code key} of {@code node}, or null if node is null or the child is
     * missing or not an object
     */
    public static JsonNode getObject(JsonNode node, String key) {
        if (node == null || key == null) {
            return null;
        }
        JsonNode child = node.get(key);
        return child != null && child.isObject() ? child : null;
    }

    /**
     * @return the text of the value child {@code key} of {@code node} (numbers and booleans as
     * text), or {@code defaultValue} if node is null or the child is missing, null or not a value
     */
    public static String getString(JsonNode node, String key, String defaultValue) {
        if (node == null || key == null) {
            return defaultValue;
        }
        JsonNode child = node.get(key);
        if (child == null || child.isNull() || !child.isValueNode()) {
            return defaultValue;
        }
        return child.asText();
    }

    /**
     * @return gbsettings.androidStoreUrl of the current app, "" if none
     */
    public static String getGbsettingsAndroidStoreUrl() {
        return getString(getObject(sSettings, "gbsettings"), "androidStoreUrl", "");
    }

    /**
     * @return webzineid of the current app, null if none
     */
    public static String getWebzineid() {
        return getString(sSettings, "webzineid", null);
    }

    /**
     * Forgets the current app's settings.
     */
    public static void reset() {
        sSettings = null;
    }
}
