package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Measures of the widgets.
 */
public class WidgetUtils {

    /**
     * @param belowNavbar true when the widget starts below the section's navbar, which then takes
     *                    its height off the screen's
     * @return the height of a widget that fills the screen under the status bar, in pixels
     */
    public static int getHeightForFullScreenWidget(Context context, boolean belowNavbar, String sectionId) {
        int height = UiUtils.getScreenHeight(context) - UiUtils.getStatusBarHeight(context);
        if (belowNavbar) {
            height -= new CommonNavbar(context, sectionId).getNavBarHeight();
        }
        return height;
    }
}
