package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view whose drawn image has rounded corners. The radius is a fraction of the smaller side
 * of the content area: 0 keeps square corners, 0.5 gives a circle on a square view.
 */
public class RoundedImageView extends GBImageView {

    private final Path mClipPath = new Path();
    private final RectF mContentRect = new RectF();
    private float mImageRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param radius corner radius as a fraction of the smaller side of the image area, e.g. 0.3f
     */
    public void setImageRadius(float radius) {
        mImageRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImageRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        mContentRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = mImageRadius * Math.min(mContentRect.width(), mContentRect.height());
        mClipPath.reset();
        mClipPath.addRoundRect(mContentRect, radius, radius, Path.Direction.CW);

        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
