package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Text view of the engine, usable from code and from XML layouts.
 */
public class GBTextView extends AppCompatTextView {

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GBSettingsFont mSettingsFont;

    /**
     * @return the font last set with {@link #setGBSettingsFont}, or null
     */
    public GBSettingsFont getGBSettingsFont() {
        return mSettingsFont;
    }

    /**
     * Shows the text in the font of the settings: its typeface, size (sp) and colour.
     */
    public void setGBSettingsFont(GBSettingsFont font) {
        mSettingsFont = font;
        if (font == null) {
            return;
        }
        setTypeface(font.getTypeface());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTextColor(font.getColor());
    }

    /* ---- Checkout ---- */

    /**
     * Shows the text in the selected colour of its font (when it has one), or back in its colour.
     */
    public void useSelectedColor(boolean selected) {
        if (mSettingsFont != null) {
            setTextColor(selected && mSettingsFont.getSelectedColor() != 0 ? mSettingsFont.getSelectedColor() : mSettingsFont.getColor());
        }
    }
}
