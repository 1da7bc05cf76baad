package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

/**
 * Opens the sections of the current app.
 */
public class GBLinkNavigationController {

    /**
     * Opens a section in a {@link HomeRootActivity}, sliding in from the side, or, for a click-to
     * section, its link.
     */
    public static void openSectionNavigation(Context context, String sectionId) {
        if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
            GBLinksManager.instance().manageClickToCallLink(context, sectionId);
            return;
        }
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra(HomeRootActivity.SECTION_ID, sectionId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }
}
