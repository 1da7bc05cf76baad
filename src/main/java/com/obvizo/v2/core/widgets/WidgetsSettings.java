package com.obvizo.v2.core.widgets;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

/**
 * Settings of the widgets of a widgets home, read by the path rule of {@link Settings}: a getter
 * {@code getGbsettingsWidgetsXY(widgetId)} reads {@code gbsettings.widgets.<widgetId>.x.y}.
 */
public class WidgetsSettings {

    /**
     * Kinds of widget this engine shows (the widget's "type").
     */
    public enum WidgetType {
        /* A slideshow of a shop section's products */
        COMMERCE_CATALOG_SLIDESHOW
    }

    private static JsonNode widget(String widgetId, String... path) {
        return Settings.getNode(Settings.get("gbsettings", "widgets", widgetId), path);
    }

    /**
     * @return the widget's kind, null if this engine has none of that type
     */
    public static WidgetType getGbsettingsWidgetsType(String widgetId) {
        return Settings.readEnum(widget(widgetId, "type"), WidgetType.class, null);
    }

    /**
     * @return the section whose content the widget shows (e.g. a shop section and its products)
     */
    public static String getGbsettingsWidgetsSectionid(String widgetId) {
        return Settings.readString(widget(widgetId, "sectionid"), null);
    }

    /**
     * @return how many items the widget shows at most
     */
    public static int getGbsettingsWidgetsNbitems(String widgetId) {
        return (int) Settings.readFloat(widget(widgetId, "nbitems"), 5f);
    }

    /**
     * @return true if the widget, when first on its home, starts under the navbar
     */
    public static boolean getGbsettingsWidgetsUndernavbar(String widgetId) {
        return Settings.readBoolean(widget(widgetId, "undernavbar"), false);
    }

    /**
     * @return the margin on each side of the widget's cells, in dp
     */
    public static int getGbsettingsWidgetsMargin(String widgetId) {
        return (int) Settings.readFloat(widget(widgetId, "margin"), 0f);
    }

    public static GBSettingsFont getGbsettingsWidgetsTitlefont(String widgetId) {
        return new GBSettingsFont(widget(widgetId, "titlefont"));
    }

    public static GBSettingsFont getGbsettingsWidgetsSubtitlefont(String widgetId) {
        return new GBSettingsFont(widget(widgetId, "subtitlefont"));
    }

    public static HorizontalAlign getGbsettingsWidgetsHorizontalalign(String widgetId) {
        return Settings.readEnum(widget(widgetId, "horizontalalign"), HorizontalAlign.class, HorizontalAlign.LEFT);
    }

    /**
     * @return the View.TEXT_ALIGNMENT_* of the widget's texts, {@code defaultAlignment} if none
     */
    public static int getGbsettingsWidgetsTextHorizontalalign(String widgetId, int defaultAlignment) {
        HorizontalAlign align = Settings.readEnum(widget(widgetId, "text", "horizontalalign"), HorizontalAlign.class, null);
        if (align == null) {
            return defaultAlignment;
        }
        switch (align) {
            case CENTER:
                return View.TEXT_ALIGNMENT_CENTER;
            case RIGHT:
                return View.TEXT_ALIGNMENT_VIEW_END;
            default:
                return View.TEXT_ALIGNMENT_VIEW_START;
        }
    }

    public static float getGbsettingsWidgetsCellbackgroundopacity(String widgetId) {
        return Settings.readFloat(widget(widgetId, "cellbackgroundopacity"), 1f);
    }

    public static float getGbsettingsWidgetsWidgetbackgroundopacity(String widgetId) {
        return Settings.readFloat(widget(widgetId, "widgetbackgroundopacity"), 1f);
    }

    public static boolean getGbsettingsWidgetsActionbuttonDisplay(String widgetId) {
        return Settings.readBoolean(widget(widgetId, "actionbutton", "display"), false);
    }

    public static GBSettingsButton getGbsettingsWidgetsActionbutton(String widgetId) {
        return new GBSettingsButton(widget(widgetId, "actionbutton"));
    }

    public static String getGbsettingsWidgetsActionbuttonTitle(String widgetId) {
        return Settings.readString(widget(widgetId, "actionbutton", "title"), "Buy now");
    }

    /**
     * @return the effect over the pictures: 1 a gradient, 2 a black veil, 0 none
     */
    public static int getGbsettingsWidgetsEffectimage(String widgetId) {
        return (int) Settings.readFloat(widget(widgetId, "effectimage"), 0f);
    }

    public static GBSettingsGradient getGbsettingsWidgetsEffectimagebackgroundcolorgradient(String widgetId) {
        return new GBSettingsGradient(widget(widgetId, "effectimagebackgroundcolorgradient"));
    }
}
