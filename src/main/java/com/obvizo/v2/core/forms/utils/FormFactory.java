package com.obvizo.v2.core.forms.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Drawing helpers of the forms' fields.
 */
public class FormFactory {

    private static final float BORDER_DP = 1f;
    private static final float CORNER_RADIUS_DP = 4f;

    /**
     * @return the background of an input: its colour inside a border of 1dp, with slightly rounded
     * corners if asked
     */
    public static Drawable createFieldBackground(Context context, int backgroundColor, int borderColor, boolean rounded) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setStroke(Math.round(UiUtils.convertDpToPixel(BORDER_DP, context)), borderColor);
        if (rounded) {
            background.setCornerRadius(UiUtils.convertDpToPixel(CORNER_RADIUS_DP, context));
        }
        return background;
    }
}
