package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text of the engine, usable from code and from XML layouts.
 */
public class GBEditText extends AppCompatEditText {

    public GBEditText(Context context) {
        super(context);
    }

    public GBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* ---- Checkout ---- */

    /**
     * Style of a text field: its font, background and border colours.
     */
    public static class UIParams {
        public com.obvizo.v2.core.data.models.settings.GBSettingsFont mFieldTextFont;
        public int mFieldBackgroundColor;
        public int mFieldBorderColor;
    }
}
