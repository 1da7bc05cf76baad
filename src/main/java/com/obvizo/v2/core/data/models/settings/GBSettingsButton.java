package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2;

/**
 * Look of a button in the settings: {"style": "rounded"|"square"|"square_rounded",
 * "backgroundcolor": "#RRGGBB", "titlefont": {...}}. A missing node gives a rounded dark button
 * with a white title.
 */
public class GBSettingsButton {

    private final ButtonStyleV2 mStyle;
    private final int mBackgroundColor;
    private final GBSettingsFont mTitleFont;

    public GBSettingsButton() {
        this(null);
    }

    public GBSettingsButton(JsonNode node) {
        mStyle = Settings.readEnum(Settings.getNode(node, "style"), ButtonStyleV2.class, ButtonStyleV2.ROUNDED);
        mBackgroundColor = Settings.readColor(Settings.getNode(node, "backgroundcolor"), 0xFF333333);
        JsonNode font = Settings.getNode(node, "titlefont");
        mTitleFont = new GBSettingsFont(font);
        if (font == null) {
            mTitleFont.setColor(0xFFFFFFFF);
        }
    }

    public ButtonStyleV2 getStyle() {
        return mStyle;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public GBSettingsFont getTitleFont() {
        return mTitleFont;
    }
}
