/*
 * Builds a vertical list cell from a content frame followed by a divider line. initUI applies the
 * parameters' direction and the current separator colour. showDivider toggles the divider, and
 * subclasses add their views into mContent.
 */
package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.Settings;

/**
 * Cell of a list: its content ({@link #mContent}, which subclasses fill) over a divider line in
 * the app's separator colour, hidden until {@link #showDivider} shows it.
 */
public class CommonCell2 extends LinearLayout {

    protected ViewGroup mContent;
    private View mDivider;

    public CommonCell2(Context context) {
        super(context);
        init(context);
    }

    public CommonCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonCell2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mContent = new FrameLayout(context);
        // The content is added first, so the divider is laid out below it.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDivider = new View(context);
        // The divider starts hidden and takes no space until showDivider(true) is called.
        mDivider.setVisibility(GONE);
        // The divider is at least 1 px tall, even when the dp conversion yields 0.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, UiUtils.convertDpToPixel(1))));
    }

    /**
     * Sets the cell's direction and its divider's colour.
     */
    public void initUI(CommonListCellBaseUIParameters params) {
        // The params must be non-null. Their RTL flag mirrors the cell's children.
        setLayoutDirection(params.mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        // The colour is read from Settings on each call, so calling initUI again applies the
        // current separator colour.
        mDivider.setBackgroundColor(Settings.getGbsettingsSeparatorcolor());
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }
}
