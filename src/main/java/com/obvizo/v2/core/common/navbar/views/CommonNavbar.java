package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.views.GBTextView;

/**
 * Bar at the top of a section's screen, with a title, in the colours and font of the section's
 * navbar settings.
 */
public class CommonNavbar extends FrameLayout {

    private static final int HEIGHT_DP = 56;
    private static final int PADDING_DP = 16;

    private final GBTextView mTitleView;

    public CommonNavbar(Context context, String sectionId) {
        super(context);
        setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId));
        mTitleView = new GBTextView(context);
        mTitleView.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = dpToPixels(PADDING_DP);
        mTitleView.setPadding(padding, 0, padding, 0);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @return the bar's height in pixels, known before it is laid out
     */
    public int getNavBarHeight() {
        return dpToPixels(HEIGHT_DP);
    }

    /**
     * @param isCentered true to centre the title, false to put it on the start side
     */
    public void setTitle(String title, boolean isCentered) {
        mTitleView.setText(title);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | (isCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }

    private int dpToPixels(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /* ---- Buttons and toolbar ---- */

    private LinearLayout mLeftButtons;
    private LinearLayout mRightButtons;

    private LinearLayout buttons(boolean left) {
        LinearLayout buttons = left ? mLeftButtons : mRightButtons;
        if (buttons == null) {
            buttons = new LinearLayout(getContext());
            buttons.setGravity(Gravity.CENTER_VERTICAL);
            addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, left ? Gravity.START : Gravity.END));
            if (left) {
                mLeftButtons = buttons;
            } else {
                mRightButtons = buttons;
            }
        }
        return buttons;
    }

    /**
     * Adds a button on the start side, after those there.
     */
    public void addLeftButton(View button, OnClickListener listener) {
        button.setOnClickListener(listener);
        buttons(true).addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a button on the end side, after those there.
     */
    public void addRightButton(View button, OnClickListener listener) {
        button.setOnClickListener(listener);
        buttons(false).addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeRightButtons() {
        if (mRightButtons != null) {
            mRightButtons.removeAllViews();
        }
    }

    /**
     * Puts a toolbar on the end side of the bar.
     *
     * @param showTitle         false to hide the title while the toolbar shows
     * @param showTitleCentered true to keep the title centred
     */
    public void addToolbar(View toolbar, boolean showTitle, boolean showTitleCentered) {
        mTitleView.setVisibility(showTitle ? VISIBLE : INVISIBLE);
        if (showTitle) {
            mTitleView.setGravity(Gravity.CENTER_VERTICAL | (showTitleCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START));
        }
        buttons(false).addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
