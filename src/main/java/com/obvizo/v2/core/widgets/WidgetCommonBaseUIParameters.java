package com.obvizo.v2.core.widgets;

import android.util.TypedValue;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Display parameters of a widget's cells: those of its section's lists, its fonts and its side
 * margins (pixels). Subclasses add their own in {@link #generateWidgetParameters}.
 */
public class WidgetCommonBaseUIParameters extends CommonListCellBaseUIParameters {

    public GBSettingsFont mTitleFont;
    public GBSettingsFont mSubtitleFont;
    public int mMarginLeft;
    public int mMarginRight;

    public WidgetCommonBaseUIParameters() {
    }

    /**
     * Reads the parameters of the section's and of the widget's settings.
     *
     * @return this, to chain calls
     */
    public WidgetCommonBaseUIParameters generateWidgetParameters(String sectionId, String widgetId) {
        generateParameters(sectionId);
        mTitleFont = WidgetsSettings.getGbsettingsWidgetsTitlefont(widgetId);
        mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId);
        mMarginLeft = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WidgetsSettings.getGbsettingsWidgetsMargin(widgetId),
                GBApplication.getAppResources().getDisplayMetrics()));
        mMarginRight = mMarginLeft;
        return this;
    }
}
