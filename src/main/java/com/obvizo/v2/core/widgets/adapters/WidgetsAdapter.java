package com.obvizo.v2.core.widgets.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogSlideshowIndicator;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.indicators.GBWidgetBannerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * List of widget items, one row each, in a vertical list (the widgets home) or a horizontal one
 * (a banner).
 */
public class WidgetsAdapter extends GBBaseRecyclerAdapter<GBWidgetItem> {

    private final float mViewWidth;

    /**
     * @param orientation RecyclerView.VERTICAL or RecyclerView.HORIZONTAL
     * @param viewWidth   width of each row as a part of the screen's width
     */
    public WidgetsAdapter(Context context, String sectionId, int orientation, float viewWidth) {
        super(context, new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(orientation).build());
        mSectionId = sectionId;
        mViewWidth = viewWidth;
    }

    /**
     * @return the row that shows the item, null for an item of an unknown kind
     */
    public static WidgetBaseIndicator createIndicator(GBWidgetItem item) {
        if (item instanceof GBWidgetBannerItem) {
            return new GBWidgetBannerIndicator((GBWidgetBannerItem) item);
        } else if (item instanceof GBWidgetVariant) {
            return new GBWidgetCatalogSlideshowIndicator(item);
        }
        return null;
    }

    @Override
    public void addListData(List<GBWidgetItem> listData, boolean clear) {
        List<WidgetBaseIndicator> indicators = new ArrayList<>();
        for (GBWidgetItem item : listData) {
            WidgetBaseIndicator indicator = createIndicator(item);
            if (indicator != null) {
                indicator.setViewWidth(mViewWidth);
                indicators.add(indicator);
            }
        }
        addGBListIndicators(indicators, clear);
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }
}
