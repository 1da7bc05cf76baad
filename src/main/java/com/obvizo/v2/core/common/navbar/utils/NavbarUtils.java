package com.obvizo.v2.core.common.navbar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

/**
 * Navbars of the sections.
 */
public class NavbarUtils {

    /**
     * Adds to the container the navbar of the section, with the section's title (the app's name
     * for a section of the root).
     *
     * @param depth       how deep the screen is in the app's navigation, -1 when it isn't known
     * @param isDetail    true for the navbar of an item's detail
     * @param isTransient true for a navbar that hides as the content scrolls
     * @return the navbar
     */
    public static CommonNavbar generateNavbar(Activity activity, String sectionId, int depth, boolean isDetail, boolean isTransient, ViewGroup container) {
        CommonNavbar navbar = new CommonNavbar(activity, sectionId);
        String title = Settings.isSectionOnRoot(sectionId) && !isDetail ? GBApplication.getAppName() : Settings.getGbsettingsSectionsTitle(sectionId);
        navbar.setTitle(title, NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == HorizontalAlign.CENTER);
        if (container != null) {
            container.addView(navbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbar.getNavBarHeight()));
        }
        return navbar;
    }

    /**
     * @return true when the section's navbar colour is fully transparent, so that the content
     * shows under it
     */
    public static boolean isNavbarTransparent(String sectionId) {
        return Color.alpha(NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId)) == 0;
    }
}
