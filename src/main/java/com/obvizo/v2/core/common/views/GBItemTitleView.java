package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Title of an item, preceded by a round badge for an item that subscribers see whole.
 */
public class GBItemTitleView extends LinearLayout {

    private final GBTextView mTitleView;
    private final GBTextView mBadgeView;

    public GBItemTitleView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBadgeView = new GBTextView(context);
        mBadgeView.setText("+");
        mBadgeView.setTextColor(Color.BLACK);
        mBadgeView.setGravity(Gravity.CENTER);
        mBadgeView.setBackground(UiUtils.createOvalBackground(0xFFFFC107));
        addView(mBadgeView);
        mTitleView = new GBTextView(context);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public GBTextView getTitleView() {
        return mTitleView;
    }

    /**
     * Shows the title of an item for subscribers, with the badge as high as the title's font.
     *
     * @param size size of the title's font, in sp
     */
    public void configureItem(int size, String title) {
        int badgeSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        LayoutParams params = new LayoutParams(badgeSize, badgeSize);
        params.setMarginEnd(badgeSize / 3);
        mBadgeView.setLayoutParams(params);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * 0.7f);
        mBadgeView.setVisibility(VISIBLE);
        mTitleView.setText(title);
    }

    public void configureItem(String title) {
        mBadgeView.setVisibility(GONE);
        mTitleView.setText(title);
    }
}
