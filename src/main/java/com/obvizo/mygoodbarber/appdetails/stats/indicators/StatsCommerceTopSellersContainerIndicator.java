/*
 * Shows the top-selling products from the commerce stats in one recycler cell, or collapses the
 * cell when there are none. On each call, refreshCell reads the stats from the shared view model.
 * It then switches between a hidden, zero-height state and a visible, wrap-content state before
 * passing the product list to the view.
 */
package com.obvizo.mygoodbarber.appdetails.stats.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceTopSellersContainerView;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class StatsCommerceTopSellersContainerIndicator extends GBRecyclerViewIndicator<StatsCommerceTopSellersContainerView, AppDetailsViewModel, BaseUIParameters> {

    public StatsCommerceTopSellersContainerIndicator(AppDetailsViewModel appDetailsViewModel) {
        super(appDetailsViewModel);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<StatsCommerceTopSellersContainerView> gbRecyclerViewHolder, BaseUIParameters uiParams) {

    }

    @Override
    public StatsCommerceTopSellersContainerView getViewCell(Context context, ViewGroup viewGroup) {
        return new StatsCommerceTopSellersContainerView(context);
    }

    /**
     * Opts this cell out of view reuse.
     */
    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<StatsCommerceTopSellersContainerView> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, BaseUIParameters uiParams, int pos, int viewType) {
        // Missing stats, a null list and an empty list are all treated as nothing to show.
        if(getObjectData().getStatsCommerceDataLive().getValue() == null
                || getObjectData().getStatsCommerceDataLive().getValue().listTopSales == null
                || getObjectData().getStatsCommerceDataLive().getValue().listTopSales.isEmpty()) {
            // Both the visibility and the root container height change, so the hidden cell takes
            // up no space. The check keeps the layout change from repeating on every refresh.
            if(gbRecyclerViewHolder.getView().getVisibility() != View.GONE) {
                gbRecyclerViewHolder.getView().setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = gbRecyclerViewHolder.getView().getViewRootContainer().getLayoutParams();
                if(lp != null) {
                    lp.height = 0;
                    gbRecyclerViewHolder.getView().getViewRootContainer().setLayoutParams(lp);
                }
            }
        } else {
            // Height is restored to wrap-content before the view is made visible again. Null
            // layout params skip the height change, but the view is still shown.
            if(gbRecyclerViewHolder.getView().getVisibility() != View.VISIBLE) {
                ViewGroup.LayoutParams lp = gbRecyclerViewHolder.getView().getViewRootContainer().getLayoutParams();
                if(lp != null) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    gbRecyclerViewHolder.getView().getViewRootContainer().setLayoutParams(lp);
                }
                gbRecyclerViewHolder.getView().setVisibility(View.VISIBLE);
            }
            // Runs on every refresh that has data, not only when the view first becomes visible.
            gbRecyclerViewHolder.getView().setTopSellersProducts(getObjectData().getStatsCommerceDataLive().getValue().listTopSales);
        }
    }

    @Override
    public BaseUIParameters getUIParameters(String xpathPrefix) {
        return null;
    }
}
