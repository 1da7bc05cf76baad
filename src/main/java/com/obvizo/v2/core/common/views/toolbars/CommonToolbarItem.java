/*
 * Text button of the toolbar that keeps its item type, so a listener handed the item can tell
 * which button was tapped. Its text colour follows the view's selected state.
 */
package com.obvizo.v2.core.common.views.toolbars;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A button of a {@link CommonToolbar}: a word, in the toolbar's colour, or in its selected colour
 * while selected (a favourite item).
 */
public class CommonToolbarItem extends AppCompatTextView {

    public enum ItemType {
        SHARE,
        COMMENT,
        FAVORITE
    }

    private final ItemType mType;

    public CommonToolbarItem(Context context, ItemType type, String label, int color, int selectedColor) {
        super(context);
        mType = type;
        setText(label);
        setContentDescription(label);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts 12 dp to whole pixels for the current screen. For example, at a density of 2
        // the padding is 24 px on every side.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);
        // A ColorStateList uses the first entry whose states the view has. The empty set matches
        // any state, so it must come last, or the selected colour would never show.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, color}));
    }

    public ItemType getType() {
        return mType;
    }
}
