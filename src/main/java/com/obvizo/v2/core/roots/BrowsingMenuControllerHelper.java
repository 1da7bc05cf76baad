package com.obvizo.v2.core.roots;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

/**
 * Actions on the app's browsing menu, the list of its root sections.
 */
public class BrowsingMenuControllerHelper {

    /**
     * Brings the root screen back on the app's first root section, closing the screens above it.
     */
    public static void sendOpenFirstSectionAction(Context context) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
