package com.obvizo.v2.core.common.navbar.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Button of a {@link CommonNavbar}: a word, with an icon before it when one is given, in the
 * colour of the section's navbar buttons, faded while disabled.
 */
public class CommonNavbarButton extends AppCompatTextView {

    public CommonNavbarButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        setPadding(padding, 0, padding, 0);
    }

    /**
     * @param icon drawn before the text, tinted in the colour; null for the text alone
     */
    public void initUI(String text, int color, Drawable icon) {
        setText(text);
        setContentDescription(text);
        setTextColor(color);
        setCompoundDrawablesRelativeWithIntrinsicBounds(UiUtils.createColoredDrawable(icon, color), null, null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    private static CommonNavbarButton create(Context context, String sectionId, String text) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.initUI(text, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId), null);
        return button;
    }

    public static CommonNavbarButton createBackButton(Context context, String sectionId) {
        return create(context, sectionId, Languages.getAccessibilityNavbarBackButton());
    }

    public static CommonNavbarButton createCloseButton(Context context, String sectionId) {
        return create(context, sectionId, Languages.getAccessibilityProfileV3SettingsClose());
    }

    /**
     * @return the button that opens the menu of more actions
     */
    public static CommonNavbarButton createOverflowButton(Activity activity, String sectionId) {
        return create(activity, sectionId, Languages.getAccessibilityNavbarMoreButton());
    }
}
