/*
 * Stand-in for the string helpers of the maker's UI library (gbuikit, not served): they hand on to
 * the engine's own Utils.
 */
package com.obvizo.gbuikit.utils;

public class Utils {

    public static boolean isStringValid(String string) {
        return com.obvizo.v2.core.common.utils.Utils.isStringValid(string);
    }

    public static boolean isStringNonNull(String string) {
        return com.obvizo.v2.core.common.utils.Utils.isStringNonNull(string);
    }
}
