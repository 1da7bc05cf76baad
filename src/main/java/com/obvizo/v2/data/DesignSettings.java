package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

import java.util.Locale;

/**
 * Design settings of the sections, read by the path rule of {@link Settings}: a getter
 * {@code getGbsettingsSectionsDesignXY(sectionId, type)} reads
 * {@code gbsettings.sections.<sectionId>.design.<type in lower case>.x.y}, so that one section can
 * hold the designs of several screens.
 */
public class DesignSettings {

    /**
     * Screen whose design is read.
     */
    public enum DesignType {
        COMMERCE_COLLECTIONLIST,
        /* ---- Articles ---- */
        ARTICLE_LIST
    }

    private static JsonNode design(String sectionId, DesignType type, String... path) {
        JsonNode design = Settings.get("gbsettings", "sections", sectionId, "design", type.name().toLowerCase(Locale.ROOT));
        return Settings.getNode(design, path);
    }

    public static TemplateType getGbsettingsSectionsDesignTemplate(String sectionId, DesignType type) {
        return Settings.readEnum(design(sectionId, type, "template"), TemplateType.class, null);
    }

    /* ---- Classic template ---- */

    public static int getGbsettingsSectionsDesignClassicListbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "classic", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static float getGbsettingsSectionsDesignClassicListbackgroundopacity(String sectionId, DesignType type) {
        return Settings.readFloat(design(sectionId, type, "classic", "listbackgroundopacity"), 1f);
    }

    public static int getGbsettingsSectionsDesignClassicSeparatorcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "classic", "separatorcolor"), 0xFFE0E0E0);
    }

    public static ThumbFormat getGbsettingsSectionsDesignClassicThumbformat(String sectionId, DesignType type) {
        return Settings.readEnum(design(sectionId, type, "classic", "thumbformat"), ThumbFormat.class, ThumbFormat.SQUARE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignClassicTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "classic", "titlefont"));
    }

    /* ---- Visual template ---- */

    public static int getGbsettingsSectionsDesignVisualListbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "visual", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static float getGbsettingsSectionsDesignVisualListbackgroundopacity(String sectionId, DesignType type) {
        return Settings.readFloat(design(sectionId, type, "visual", "listbackgroundopacity"), 1f);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignVisualTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "visual", "titlefont"));
    }

    public static EffectImage getGbsettingsSectionsDesignVisualEffectimage(String sectionId, DesignType type) {
        return Settings.readEnum(design(sectionId, type, "visual", "effectimage"), EffectImage.class, EffectImage.NONE);
    }

    public static GBSettingsGradient getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(String sectionId, DesignType type) {
        return new GBSettingsGradient(design(sectionId, type, "visual", "effectimagebackgroundcolorgradient"));
    }
}
