/*
 * Shows one headline commerce figure, chosen by the selected stats tab, as a title and a value in
 * a single recycler cell. refreshCell reads the stats and the tab type from the shared view model
 * and builds a TopValueData pair for that tab. Only then does it write both parts to the view.
 * Nothing is written while stats are missing, and reuse is turned off for this cell.
 */
package com.obvizo.mygoodbarber.appdetails.stats.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceTopValueView;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.GBApplication;

public class StatsCommerceTopValueIndicator extends GBRecyclerViewIndicator<StatsCommerceTopValueView, AppDetailsViewModel, StatsCommerceTopValueIndicator.UIParams> {

    public class UIParams extends BaseUIParameters {

    }
    public StatsCommerceTopValueIndicator(AppDetailsViewModel appDetailsViewModel) {
        super(appDetailsViewModel);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<StatsCommerceTopValueView> gbRecyclerViewHolder, UIParams params) {

    }

    @Override
    public StatsCommerceTopValueView getViewCell(Context context, ViewGroup viewGroup) {
        return new StatsCommerceTopValueView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<StatsCommerceTopValueView> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, UIParams params, int pos, int viewType) {
        // With no stats yet, the view keeps whatever title and text it had.
        StatsCommerceModel statsCommerce = getObjectData().getStatsCommerceDataLive().getValue();
        if (statsCommerce != null) {

            // Stays null for any tab type not handled below, which leaves the view unchanged.
            TopValueData topValueData = null;
            switch (getObjectData().getStatsCommerceTabTypeSelected()) {
                case INCOME:
                    // Missing totals show "--" for them. Every
                    // case assumes statsSales is non-null.
                    String value = statsCommerce.statsSales.totalStats != null ? getObjectData().getValueWithCurrency(statsCommerce.statsSales.totalStats.value) : "--";
                    // The title comes from a string resource through the application context. The
                    // value is the currency-formatted total or the dash fallback.
                    topValueData = new TopValueData(GBApplication.getAppContext().getResources().getString(R.string.commerce_stats_income),
                            value);
                    break;
                case AVERAGE_CART:
                    // A missing averageStats value falls back to "--".
                    String averageCart = statsCommerce.statsSales.averageStats != null ? getObjectData().getValueWithCurrency(statsCommerce.statsSales.averageStats.value) : "--";
                    // Uses the average cart title, with the value formatted through the same
                    // currency path as income.
                    topValueData = new TopValueData(GBApplication.getAppContext().getResources().getString(R.string.commerce_stats_average_cart),
                            averageCart);
                    break;
                case TOTAL_SALES:
                    // The int cast drops any fractional part, so 12.9 would show as "12".
                    // A missing countStats value falls back to "--".
                    String totalSales = statsCommerce.statsSales.countStats != null ? String.valueOf((int) statsCommerce.statsSales.countStats.value) : "--";
                    // The count is shown as plain digits with no currency formatting, unlike the
                    // other two tabs.
                    topValueData = new TopValueData(GBApplication.getAppContext().getResources().getString(R.string.commerce_stats_total_sales),
                            totalSales);
                    break;
            }

            // Title and text are set together, so the view never shows one tab's title with
            // another tab's value.
            if(topValueData != null) {
                gbRecyclerViewHolder.getView().setTitle(topValueData.getTitle());
                gbRecyclerViewHolder.getView().setText(topValueData.getText());
            }
        }

    }

    @Override
    public UIParams getUIParameters(String xpathPrefix) {
        return new UIParams();
    }

    /**
     * Opts this cell out of view reuse.
     */
    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }


    /**
     * Holds the heading and the formatted value built for the selected tab; nothing changes them
     * after construction.
     */
    public static class TopValueData {
        private String title;
        private String text;

        public TopValueData(String title, String text) {
            this.title = title;
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
