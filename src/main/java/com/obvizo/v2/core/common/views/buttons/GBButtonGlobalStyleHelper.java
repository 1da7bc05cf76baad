/*
 * Wraps a button so it can be styled in one chained call. The call forwards to the button's own
 * styling and returns the button.
 */
package com.obvizo.v2.core.common.views.buttons;

import com.obvizo.v2.core.data.models.settings.GBSettingsButton;

/**
 * Styles a button, e.g. {@code startHelperButton(button).styleButtonWithLevel(2, settings)}.
 */
public class GBButtonGlobalStyleHelper {

    private final GBButtonIcon mButton;

    private GBButtonGlobalStyleHelper(GBButtonIcon button) {
        mButton = button;
    }

    public static GBButtonGlobalStyleHelper startHelperButton(GBButtonIcon button) {
        return new GBButtonGlobalStyleHelper(button);
    }

    /**
     * @see GBButtonIcon#styleButtonWithLevel
     */
    public GBButtonIcon styleButtonWithLevel(int level, GBSettingsButton settings) {
        // The wrapped button must be non-null. The helper keeps no state beyond it.
        mButton.styleButtonWithLevel(level, settings);
        return mButton;
    }
}
