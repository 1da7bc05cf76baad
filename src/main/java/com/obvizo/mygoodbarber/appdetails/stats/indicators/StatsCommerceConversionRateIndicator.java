/*
 * Shows a commerce conversion-rate chart as one recycler cell, fed from the commerce stats held in
 * the shared view model. The view is created bare and initCell does nothing. refreshCell pushes
 * the latest stats to the view only when their timestamp differs from the stats last shown, which
 * are kept in mStatsDisplayed.
 */
package com.obvizo.mygoodbarber.appdetails.stats.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceConversionRateView;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class StatsCommerceConversionRateIndicator extends GBRecyclerViewIndicator<StatsCommerceConversionRateView,
        AppDetailsViewModel, StatsCommerceConversionRateIndicator.UIParams> {

    public class UIParams extends BaseUIParameters {

    }

    /**
     * Stats last pushed to the view. Only their timestamp is compared, so a new model with the
     * same timestamp is not redrawn.
     */
    private StatsCommerceModel mStatsDisplayed;

    public StatsCommerceConversionRateIndicator(AppDetailsViewModel appDetailsViewModel) {
        super(appDetailsViewModel);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<StatsCommerceConversionRateView> gbRecyclerViewHolder, UIParams params) {

    }

    @Override
    public StatsCommerceConversionRateView getViewCell(Context context, ViewGroup viewGroup) {
        return new StatsCommerceConversionRateView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<StatsCommerceConversionRateView> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, UIParams params, int pos, int viewType) {
        // Refresh view if data available and timestamp changes
        StatsCommerceModel statsCommerceData = getObjectData().getStatsCommerceDataLive().getValue();
        // While nothing has been shown, each refresh passes the current value on, even if it is
        // null, so this check repeats until a model arrives. After that, a null value leaves the
        // chart as it is.
        if(mStatsDisplayed == null
            || (statsCommerceData != null && statsCommerceData.timestamp != mStatsDisplayed.timestamp)) {
            mStatsDisplayed = statsCommerceData;
            gbRecyclerViewHolder.getView().setStatsChartWebview(getObjectData().getStatsCommerceDataLive().getValue());
        }
    }

    @Override
    public UIParams getUIParameters(String xpathPrefix) {
        return new UIParams();
    }
}
