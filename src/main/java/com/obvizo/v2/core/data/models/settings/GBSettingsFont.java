package com.obvizo.v2.core.data.models.settings;

import android.graphics.Typeface;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * Font of a text in the settings: {"name": family name, "size": in sp, "color": "#RRGGBB",
 * "bold": true|false}. A missing node gives the default font (16 sp, dark grey).
 */
public class GBSettingsFont {

    private final String mName;
    private int mSize;
    private int mColor;
    private final boolean mBold;

    public GBSettingsFont(JsonNode node) {
        mName = Settings.readString(Settings.getNode(node, "name"), null);
        mSize = (int) Settings.readFloat(Settings.getNode(node, "size"), 16f);
        mColor = Settings.readColor(Settings.getNode(node, "color"), 0xFF333333);
        mBold = Settings.readBoolean(Settings.getNode(node, "bold"), false);
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * @return the typeface of the family name (the default family if none), bold or not
     */
    public Typeface getTypeface() {
        return Typeface.create(mName, mBold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /* ---- Checkout ---- */

    private int mSelectedColor;

    /**
     * @return the colour of the text when selected, 0 if none is set
     */
    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public Typeface getTypeFace() {
        return getTypeface();
    }

    /**
     * Makes a default font of another colour.
     */
    public static class Builder {
        private int mDefaultColor = 0xFF333333;

        public Builder setDefaultColor(int color) {
            mDefaultColor = color;
            return this;
        }

        public GBSettingsFont build() {
            GBSettingsFont font = new GBSettingsFont(null);
            font.setColor(mDefaultColor);
            return font;
        }
    }
}
