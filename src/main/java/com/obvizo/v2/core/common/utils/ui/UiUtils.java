package com.obvizo.v2.core.common.utils.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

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
}
