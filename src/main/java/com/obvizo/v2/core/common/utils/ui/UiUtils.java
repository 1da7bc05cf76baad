package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.content.res.Resources;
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

    /* ---- Shop screens ---- */

    /**
     * @return the width of the screen in pixels (the system's when context is null)
     */
    public static int getScreenWidth(Context context) {
        return resources(context).getDisplayMetrics().widthPixels;
    }

    /**
     * @return the height of the screen in pixels (the system's when context is null)
     */
    public static int getScreenHeight(Context context) {
        return resources(context).getDisplayMetrics().heightPixels;
    }

    /**
     * @return the height of the system's status bar in pixels, 0 if unknown
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = resources(context);
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * @return a drawable filled with the gradient's colours, from top to bottom; transparent when
     * it has fewer than two
     */
    public static Drawable generateGradientBackground(GBSettingsGradient gradient) {
        if (gradient == null || gradient.getColors().size() < 2) {
            return createRectangleBackground(Color.TRANSPARENT, 0);
        }
        return gradient.generateDrawable();
    }

    /**
     * @return a transparent rectangle with a 1 dp border of the colour
     */
    public static Drawable generateBackgroundBorder(Context context, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources(context).getDisplayMetrics())), borderColor);
        return drawable;
    }

    private static Resources resources(Context context) {
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /* ---- Checkout ---- */

    /**
     * @return the pixels of that many dp on the app's screen, rounded
     */
    public static int convertDpToPixel(float dp) {
        return Math.round(convertDpToPixel(dp, com.obvizo.v2.GBApplication.getAppContext()));
    }

    /**
     * @param radius      corner radius in pixels, 0 for square corners
     * @param borderColor colour of a 1 dp border
     */
    public static Drawable createRectangleBackground(int color, int radius, int borderColor) {
        GradientDrawable drawable = (GradientDrawable) createRectangleBackground(color, radius);
        drawable.setStroke(convertDpToPixel(1f), borderColor);
        return drawable;
    }

    /**
     * A radio button's circle: a ring of the border colour, filled with the selected colour when
     * the button is selected, with the normal colour otherwise.
     */
    public static Drawable generateRadioButtonStyle(int color, int selectedColor, int borderColor) {
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, radioCircle(selectedColor, borderColor));
        states.addState(new int[]{}, radioCircle(color, borderColor));
        return states;
    }

    private static Drawable radioCircle(int color, int borderColor) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(convertDpToPixel(2f), borderColor);
        int size = convertDpToPixel(20f);
        circle.setSize(size, size);
        return circle;
    }

    /**
     * @return how far below the top of {@code parent} the top of {@code child} is, in pixels; 0
     * when the child is not inside the parent
     */
    public static int calculateTopOffsetChildToParent(android.view.View child, android.view.View parent) {
        int offset = 0;
        android.view.View view = child;
        while (view != null && view != parent) {
            offset += view.getTop();
            view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
        }
        return view == parent ? offset : 0;
    }

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void hideSoftKeyboard(android.app.Activity activity) {
        android.view.View focused = activity.getCurrentFocus();
        if (focused != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
