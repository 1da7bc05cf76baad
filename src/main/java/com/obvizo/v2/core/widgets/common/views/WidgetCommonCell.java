package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * Cell of a widget: the widget's area ({@link #mWidgetContent}) holding the cell's own content
 * ({@link #mContent}, a child of a FrameLayout), to which subclasses add their views. The
 * content keeps the side margins of the parameters.
 */
public class WidgetCommonCell extends FrameLayout {

    protected FrameLayout mWidgetContent;
    protected FrameLayout mContent;

    public WidgetCommonCell(Context context) {
        super(context);
        init();
    }

    public WidgetCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WidgetCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mWidgetContent = new FrameLayout(getContext());
        addView(mWidgetContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContent = new FrameLayout(getContext());
        mWidgetContent.addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViews();
    }

    /**
     * Called once the cell's frames are made, for subclasses that look up their views then.
     */
    protected void findViews() {
    }

    /**
     * Applies the side margins of the parameters to the content.
     */
    public void initUI(WidgetCommonBaseUIParameters uiParameters) {
        LayoutParams params = (LayoutParams) mContent.getLayoutParams();
        params.leftMargin = uiParameters.mMarginLeft;
        params.rightMargin = uiParameters.mMarginRight;
        mContent.setLayoutParams(params);
    }
}
