/*
 * Builds a clickable frame holding one centred, single-line title, and styles it from button
 * settings. styleButtonWithLevel sets the corner radius from the settings' style, sets the title
 * font, and then fills or outlines the background by level. Disabling the button fades it.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;

/**
 * Button of the engine: a title centred in a shape whose look comes from the settings (see
 * {@link #styleButtonWithLevel}). A disabled button is drawn faded.
 */
public class GBButtonIcon extends FrameLayout {

    private static final int PADDING_DP = 12;
    private static final int ROUNDED_RADIUS_DP = 24;
    private static final int SQUARE_ROUNDED_RADIUS_DP = 6;

    private final GBTextView mTextView;

    public GBButtonIcon(Context context) {
        this(context, null);
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new GBTextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = dpToPixels(PADDING_DP);
        mTextView.setPadding(padding, padding, padding, padding);
        // The title fills the whole frame, so its padding and centre gravity position the text
        // inside the shape.
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setClickable(true);
    }

    public GBTextView getTextView() {
        return mTextView;
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Draws the button in the settings' style: level 1 filled with the settings' background colour
     * and titled in its font; level 2 (secondary) outlined in that colour on a transparent
     * background, and titled in it.
     */
    public void styleButtonWithLevel(int level, GBSettingsButton settings) {
        // With null settings, a newly constructed default GBSettingsButton is used instead.
        GBSettingsButton buttonSettings = settings != null ? settings : new GBSettingsButton();
        int color = buttonSettings.getBackgroundColor();
        GradientDrawable background = new GradientDrawable();
        // Styles other than ROUNDED and SQUARE_ROUNDED keep the drawable's square corners.
        switch (buttonSettings.getStyle()) {
            case ROUNDED:
                background.setCornerRadius(dpToPixels(ROUNDED_RADIUS_DP));
                break;
            case SQUARE_ROUNDED:
                background.setCornerRadius(dpToPixels(SQUARE_ROUNDED_RADIUS_DP));
                break;
            default:
                break;
        }
        // The font is applied before the level branch because it also sets the text colour. Level
        // 2 then overrides that colour with the button colour.
        mTextView.setGBSettingsFont(buttonSettings.getTitleFont());
        // Any level of 1 or less gets the filled look, and every higher level gets the outline.
        if (level <= 1) {
            background.setColor(color);
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(dpToPixels(1), color);
            mTextView.setTextColor(color);
        }
        setBackground(background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn at 40% opacity, and re-enabling restores full opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    private int dpToPixels(int dp) {
        // Rounds to whole pixels. For example, 12 dp at density 2.625 is 31.5, which rounds to 32
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
