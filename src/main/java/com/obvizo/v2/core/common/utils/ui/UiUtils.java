package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * Drawing helpers.
 */
public class UiUtils {

    /**
     * Tints a drawable with one color (its shape kept, its colors replaced). The drawable is
     * mutated first, so other drawables from the same resource are not tinted.
     *
     * @return the tinted drawable, or null if drawable is null
     */
    public static Drawable createColoredDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable coloredDrawable = drawable.mutate();
        coloredDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return coloredDrawable;
    }

    /**
     * @param color "#RRGGBB" or "#AARRGGBB"
     * @return the colour, or defaultColor if the string is null or not a colour
     */
    public static int parseColor(String color, int defaultColor) {
        if (color == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * @param opacity from 0 (transparent) to 1 (the colour's own alpha)
     * @return the colour with its alpha multiplied by the opacity
     */
    public static int addOpacity(int color, float opacity) {
        float clamped = Math.max(0f, Math.min(1f, opacity));
        return Color.argb(Math.round(Color.alpha(color) * clamped), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * @param radius corner radius in pixels, 0 for square corners
     */
    public static Drawable createRectangleBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createOvalBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /* ---- Articles, sounds and players ---- */

    /**
     * @return the gradient's drawable when it has two colours or more, else a drawable of the plain colour
     */
    public static Drawable getGradientOrColorDrawable(GBSettingsGradient gradient, int color) {
        if (gradient != null && gradient.getColors().size() >= 2) {
            return gradient.generateDrawable();
        }
        return new ColorDrawable(color);
    }

    /**
     * @return the length in pixels of {@code dp} density-independent pixels on the context's screen
     */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
