/*
 * Shows a sales-by-channel chart as one recycler cell, reading the commerce stats from the shared
 * view model. refreshCell redraws only when nothing has been shown yet or the stats carry a new
 * timestamp. It hands the view the same model it stores in mStatsDisplayed.
 */
package com.obvizo.mygoodbarber.appdetails.stats.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceSalesByChannelView;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class StatsCommerceSalesByChannelIndicator extends GBRecyclerViewIndicator<StatsCommerceSalesByChannelView, AppDetailsViewModel, BaseUIParameters> {

    /**
     * Model last given to the chart; its timestamp decides whether a later refresh redraws.
     */
    private StatsCommerceModel mStatsDisplayed;

    public StatsCommerceSalesByChannelIndicator(AppDetailsViewModel appDetailsViewModel) {
        super(appDetailsViewModel);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<StatsCommerceSalesByChannelView> gbRecyclerViewHolder, BaseUIParameters baseUIParameters) {

    }

    @Override
    public StatsCommerceSalesByChannelView getViewCell(Context context, ViewGroup viewGroup) {
        return new StatsCommerceSalesByChannelView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<StatsCommerceSalesByChannelView> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, BaseUIParameters baseUIParameters, int pos, int viewType) {

        StatsCommerceModel statsCommerceData = getObjectData().getStatsCommerceDataLive().getValue();
        // For example, if a model with timestamp 100 was shown earlier, it is skipped while the
        // view model still holds timestamp 100 and redrawn once it holds 200. A null value after
        // the first draw changes nothing.
        if(mStatsDisplayed == null
                || (statsCommerceData != null && statsCommerceData.timestamp != mStatsDisplayed.timestamp)) {
            mStatsDisplayed = statsCommerceData;
            gbRecyclerViewHolder.getView().setSalesByChannelChartStats(mStatsDisplayed);
        }
    }

    @Override
    public BaseUIParameters getUIParameters(String xpathPrefix) {
        return null;
    }
}
