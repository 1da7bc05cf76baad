/*
 * Builds the picture-in-picture button shared by both video players as a plain TextView. The class
 * only holds this factory method and cannot be instantiated.
 */
package com.obvizo.v2.core.common.views.videoplayers.gbexoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * The picture-in-picture button of the video players: its word on a dark rounded background.
 */
public final class PiPButton {

    private PiPButton() {
    }

    public static TextView create(Context context) {
        TextView button = new TextView(context);
        int padding = Math.round(UiUtils.convertDpToPixel(10, context));
        // Horizontal padding is 10 dp and vertical padding half of that. For example, 20 px at a
        // density of 2 gives 20 px on the sides and 10 px at the top and bottom.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setText("PiP");
        button.setContentDescription("Picture in picture");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The colour is ARGB black with alpha 0x99, so the video shows through the background.
        button.setBackground(UiUtils.createRectangleBackground(0x99000000, padding));
        return button;
    }
}
