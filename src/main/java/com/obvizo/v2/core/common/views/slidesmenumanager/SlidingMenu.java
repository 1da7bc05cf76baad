package com.obvizo.v2.core.common.views.slidesmenumanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Menu that slides in over a screen from its side (mode 0: left, 1: right), with a shadow on its
 * edge and the screen darkened behind it; a tap on the darkened screen closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final View mShade;
    private final FrameLayout mPanel;
    private final View mShadow;
    private int mMode = LEFT;
    private int mTouchModeAbove;
    private int mBehindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mShadowWidth;
    private float mFadeDegree = 0.5f;

    public SlidingMenu(Context context) {
        super(context);
        mShade = new View(context);
        mShade.setBackgroundColor(Color.BLACK);
        mShade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShadow = new View(context);
        addView(mShadow);
        mPanel = new FrameLayout(context);
        mPanel.setClickable(true);
        addView(mPanel);
        setVisibility(GONE);
        layoutPanel();
    }

    public void setMode(int mode) {
        mMode = mode;
        layoutPanel();
    }

    /**
     * @param touchMode how the screen behind is touched to open the menu; this menu opens from
     *                  {@link #showMenu()} only
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        layoutPanel();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindWidthRes(int resId) {
        mBehindWidth = getResources().getDimensionPixelSize(resId);
        layoutPanel();
    }

    /**
     * @param degree how dark the screen behind gets, from 0 to 1
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Puts the menu over the activity's content.
     *
     * @param slideStyle 1 to lay it over the whole window, 0 over the content only
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == 1 ? (ViewGroup) activity.getWindow().getDecorView() : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mPanel.removeAllViews();
        if (menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        mPanel.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        mShade.setAlpha(mFadeDegree);
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showContent() {
        setVisibility(GONE);
    }

    private void layoutPanel() {
        int side = mMode == RIGHT ? Gravity.END : Gravity.START;
        mPanel.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, side));
        mPanel.setBackgroundColor(Color.WHITE);
        LayoutParams shadowParams = new LayoutParams(mShadowWidth, LayoutParams.MATCH_PARENT, side);
        if (mMode == RIGHT) {
            shadowParams.setMarginEnd(Math.max(0, mBehindWidth));
        } else {
            shadowParams.setMarginStart(Math.max(0, mBehindWidth));
        }
        mShadow.setLayoutParams(shadowParams);
    }
}
