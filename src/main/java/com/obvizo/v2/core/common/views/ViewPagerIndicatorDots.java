/*
 * Draws one dot per page of a ViewPager and highlights the current page. setViewPager registers
 * this view as the pager's page-change listener and records the current page. Measuring and
 * drawing read the page count from the pager's adapter each time. onPageSelected updates the
 * highlighted dot.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of a ViewPager. The dot of the current page is drawn in the given
 * color, the others in the same color with a lower opacity.
 */
public class ViewPagerIndicatorDots extends View implements ViewPager.OnPageChangeListener {

    private static final int DOT_RADIUS_DP = 3;
    private static final int DOT_SPACING_DP = 8;
    /**
     * This is the alpha of the unselected dots for an opaque colour: 0x4D out of 0xFF, about 30%.
     */
    private static final int UNSELECTED_ALPHA = 0x4D;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private final float mDotSpacing;

    private ViewPager mViewPager;
    private int mColor = Color.GRAY;
    private int mCurrentPage;

    public ViewPagerIndicatorDots(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the dp sizes to pixels once. At density 3, the radius is 9 px and the spacing
        // is 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        mDotRadius = DOT_RADIUS_DP * density;
        mDotSpacing = DOT_SPACING_DP * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows one dot per page of the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager, int color) {
        // Stops listening to the previous pager, so only one pager drives the dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mColor = color;
        mCurrentPage = 0;
        if (mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            mViewPager.addOnPageChangeListener(this);
        }
        // The number of dots sets the measured width, so a new pager needs a new layout as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no pager or no adapter the count is 0. In that case the view measures to its
        // padding only and draws nothing.
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // N dots span N diameters plus N-1 gaps. For example, 3 dots of radius 9 px with 24 px
        // spacing are 3*18 + 2*24 = 102 px wide.
        float dotsWidth = count > 0 ? count * 2 * mDotRadius + (count - 1) * mDotSpacing : 0;
        int desiredWidth = (int) Math.ceil(dotsWidth) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(2 * mDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        float dotsWidth = count * 2 * mDotRadius + (count - 1) * mDotSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row is centred in the content area, and x starts at the centre of the first dot.
        float x = getPaddingLeft() + (contentWidth - dotsWidth) / 2f + mDotRadius;
        float y = getPaddingTop() + contentHeight / 2f;
        // Scales the colour's own alpha by 0x4D/0xFF and keeps its RGB. For example, 0xFF2196F3
        // becomes 0x4D2196F3.
        int unselectedColor = (mColor & 0x00FFFFFF) | (UNSELECTED_ALPHA * Color.alpha(mColor) / 0xFF) << 24;

        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? mColor : unselectedColor);
            canvas.drawCircle(x, y, mDotRadius, mPaint);
            // Each step moves one diameter plus one gap to the next centre.
            x += 2 * mDotRadius + mDotSpacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dots change only when a page is selected, not while a page is being dragged.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
