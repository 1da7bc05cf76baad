package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;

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

    /* ---- Sharing and pending intents ---- */

    /**
     * Opens the chooser of the apps that share a text: the item's title and address.
     */
    public static void share(Activity activity, String title, String url, String id, String sectionId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, Utils.isStringValid(title) ? title + "\n" + url : url);
        StatsManager.getInstance().trackEvent("share", sectionId, id);
        activity.startActivity(Intent.createChooser(intent, Languages.getShare()));
    }

    /**
     * @return the flags with FLAG_IMMUTABLE added, which Android 12 and later ask of a pending intent
     */
    public static int getPendingIntentFlags(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /* ---- Checkout ---- */

    /**
     * Opens a page out of the screen that shows it, in the device's browser.
     *
     * @param sectionId the section the page is opened from
     */
    public static void startInternalBrowser(Activity activity, String url, String sectionId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        if (canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}
