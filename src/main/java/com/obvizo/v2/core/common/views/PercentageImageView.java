/*
 * Makes an image view's height follow its width when enabled. The setters store the flag or ratio
 * and request a new layout, and the measure pass reads both.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height is a ratio of its width, when enabled.
 */
public class PercentageImageView extends AppCompatImageView {

    private boolean mPercentageEnabled;
    private float mVerticalPercentageRatio = 1f;

    public PercentageImageView(Context context) {
        super(context);
    }

    public PercentageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercentageEnabled(boolean percentageEnabled) {
        mPercentageEnabled = percentageEnabled;
        requestLayout();
    }

    /**
     * @param ratio height over width, e.g. 1.5 for a portrait picture
     */
    public void setVerticalPercentageRatio(float ratio) {
        mVerticalPercentageRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure runs first so the measured width is known. When enabled, only the
        // height it chose is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPercentageEnabled) {
            int width = getMeasuredWidth();
            // The height ignores the height spec. For example, a measured width of 200 px and a
            // ratio of 1.5 give a height of 300 px.
            setMeasuredDimension(width, Math.round(width * mVerticalPercentageRatio));
        }
    }
}
