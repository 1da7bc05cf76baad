package com.obvizo.v2.core.common.utils;

import android.content.Intent;
import android.os.Build;

import com.obvizo.v2.GBApplication;

/**
 * Small string, platform and intent helpers.
 */
public class Utils {

    /**
     * @return true if the string is not null and not blank
     */
    public static boolean isStringValid(String string) {
        return string != null && string.trim().length() > 0;
    }

    /**
     * @return true if the string is not null (it may be empty)
     */
    public static boolean isStringNonNull(String string) {
        return string != null;
    }

    public static boolean hasLollipop_API21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return true if an installed activity can handle the intent
     */
    public static boolean canResolveIntent(Intent intent) {
        return IntentUtils.canResolveIntent(GBApplication.getAppContext(), intent);
    }

    /* ---- Checkout ---- */

    /**
     * @return true if both strings are valid
     */
    public static boolean areStringValid(String first, String second) {
        return isStringValid(first) && isStringValid(second);
    }

    /**
     * @return the text with its first letter in upper case; null stays null
     */
    public static String upperCaseFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(java.util.Locale.getDefault()) + text.substring(1);
    }

    /**
     * Writes an API date ("2026-05-01", "2026-05-01 10:30:00" or ISO 8601 "2026-05-01T10:30:00")
     * in the formatter's pattern.
     *
     * @return the date so written, or the text as it is when it is no such date
     */
    public static String getFormattedDate(com.obvizo.v2.CommonConstants.CommonFormater formater, String date) {
        if (date == null) {
            return "";
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
                parser.setLenient(false);
                java.util.Date parsed = parser.parse(date);
                return new java.text.SimpleDateFormat(formater.pattern, java.util.Locale.getDefault()).format(parsed);
            } catch (java.text.ParseException | IllegalArgumentException ignored) {
                // next pattern
            }
        }
        return date;
    }

    public static boolean hasMarshmallow_API23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
