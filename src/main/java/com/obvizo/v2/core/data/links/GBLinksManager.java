package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

/**
 * Opens the links of the current app's sections.
 */
public class GBLinksManager {

    private static final String TAG = GBLinksManager.class.getSimpleName();

    private static GBLinksManager sInstance;

    public static synchronized GBLinksManager instance() {
        if (sInstance == null) {
            sInstance = new GBLinksManager();
        }
        return sInstance;
    }

    /**
     * Opens the link of a click-to section: the dialer for "tel:" links, else the app that views
     * the link (mail, browser...). Does nothing if the section has no link or nothing opens it.
     */
    public void manageClickToCallLink(Context context, String sectionId) {
        String link = Settings.getGbsettingsSectionsLink(sectionId);
        if (!Utils.isStringValid(link)) {
            GBLog.d(TAG, "no link for section " + sectionId);
            return;
        }
        Intent intent = new Intent(link.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(link.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GBLog.e(TAG, "nothing opens " + link, e);
        }
    }

    /* ---- Checkout ---- */

    /**
     * Goes back to the app's root screen, on its first root section, closing the screens above.
     */
    public void navigateToRoot(Context context) {
        com.obvizo.v2.core.roots.BrowsingMenuControllerHelper.sendOpenFirstSectionAction(context);
    }
}
