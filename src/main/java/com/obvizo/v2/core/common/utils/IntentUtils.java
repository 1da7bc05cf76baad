package com.obvizo.v2.core.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtils {

    /**
     * @return true if an installed activity can handle the intent, so starting it won't throw
     * ActivityNotFoundException
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }
}
