/*
 * Each getter reads one navbar key of a section's settings and falls back to a fixed value when it
 * is missing.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

/**
 * Navbar settings of the sections, read by the path rule of {@link Settings}:
 * {@code gbsettings.sections.<sectionId>.navbar.*}.
 */
public class NavbarSettings {

    public static HorizontalAlign getGbsettingsSectionsNavbarHorizontalalign(String sectionId) {
        // Falls back to CENTER when the value is missing or unreadable as an enum.
        return Settings.readEnum(Settings.get("gbsettings", "sections", sectionId, "navbar", "horizontalalign"), HorizontalAlign.class, HorizontalAlign.CENTER);
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        // Falls back to opaque white, so by default the navbar is not transparent.
        return Settings.readColor(Settings.get("gbsettings", "sections", sectionId, "navbar", "backgroundcolor"), 0xFFFFFFFF);
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        // The font is built from the raw settings node, with no fallback here.
        return new GBSettingsFont(Settings.get("gbsettings", "sections", sectionId, "navbar", "titlefont"));
    }

    /* ---- Navbar buttons ---- */

    public static int getGbsettingsSectionsNavbarButtoniconcolor(String sectionId) {
        // Falls back to the colour 0xFF333333 when unset.
        return Settings.readColor(Settings.get("gbsettings", "sections", sectionId, "navbar", "buttoniconcolor"), 0xFF333333);
    }
}
