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
}
