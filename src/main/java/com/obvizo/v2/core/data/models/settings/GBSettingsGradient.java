package com.obvizo.v2.core.data.models.settings;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear colour gradient in the settings: {"colors": ["#AARRGGBB", ...] from top to bottom}.
 */
public class GBSettingsGradient {

    private final List<Integer> mColors = new ArrayList<>();

    /**
     * A gradient without colours.
     */
    public GBSettingsGradient() {
    }

    public GBSettingsGradient(JsonNode node) {
        for (String color : Settings.readStrings(Settings.getNode(node, "colors"))) {
            mColors.add(UiUtils.parseColor(color, 0));
        }
    }

    public List<Integer> getColors() {
        return mColors;
    }

    /**
     * @return a drawable filled with the gradient, from top to bottom; it needs two colours or more
     */
    public Drawable generateDrawable() {
        int[] colors = new int[mColors.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = mColors.get(i);
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
}
