/*
 * Builds a single-column, linear recycler list of commerce statistics blocks. At construction it
 * prepares three selectable tab descriptors: income, average cart and total sales. Each carries an
 * icon, a background, a label and a selected-triangle drawable. When data arrives, addListData
 * turns the first view model into five indicator blocks in a fixed sequence, with the tabs block
 * first, and hands them to the base adapter. The tab list is built once in the constructor and is
 * reused by every later call to addListData.
 */
package com.obvizo.mygoodbarber.appdetails.stats.adapters;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsCommerceFragment;
import com.obvizo.mygoodbarber.appdetails.stats.indicators.StatsCommerceConversionRateIndicator;
import com.obvizo.mygoodbarber.appdetails.stats.indicators.StatsCommerceSalesByChannelIndicator;
import com.obvizo.mygoodbarber.appdetails.stats.indicators.StatsCommerceTabsIndicator;
import com.obvizo.mygoodbarber.appdetails.stats.indicators.StatsCommerceTopSellersContainerIndicator;
import com.obvizo.mygoodbarber.appdetails.stats.indicators.StatsCommerceTopValueIndicator;
import com.obvizo.mygoodbarber.appdetails.stats.views.StatsTabSelectableView;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.ArrayList;
import java.util.List;

public class StatsCommerceListAdapter extends GBBaseRecyclerAdapter<AppDetailsViewModel> {

    private List<StatsTabSelectableView.StatsTabInfo> listTabs;

    public StatsCommerceListAdapter(Context context) {
        super(context, new GBBaseAdapterConfigs.Builder().build());

        // This has to run in the constructor, before any addListData call, because the tabs
        // indicator is given listTabs directly and would otherwise receive null.
        initListTabs(context);

    }

    @Override
    public int getGBColumnsCount() {
        // Every indicator block takes the full width, which matches the linear layout returned by
        // getLayoutManagerType.
        return 1;
    }

    private void initListTabs(Context context) {

        // This static switch is global to the process, not to this adapter. It is set before the
        // three tabs load their vector drawables through DataManager.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        listTabs = new ArrayList<>();
        // The tab identifier is the enum constant's name string, for example "INCOME", not a
        // localized text. The visible text comes from the string resource passed to setLabel.
        StatsTabSelectableView.StatsTabInfo tabItemIncome =
                new StatsTabSelectableView.StatsTabInfo(StatsCommerceFragment.StatsTabsType.INCOME.name())
                        .setIconDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_income))
                        .setBgColorDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_income_bg))
                        .setLabel(context.getResources().getString(R.string.commerce_stats_income))
                        .setBgSelectedTriangleDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_income_triangle));


        StatsTabSelectableView.StatsTabInfo tabItemAverageCart =
                new StatsTabSelectableView.StatsTabInfo(StatsCommerceFragment.StatsTabsType.AVERAGE_CART.name())
                        .setIconDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_average))
                        .setBgColorDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_average_bg))
                        .setLabel(context.getResources().getString(R.string.commerce_stats_average_cart))
                        .setBgSelectedTriangleDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_average_triangle));

        StatsTabSelectableView.StatsTabInfo tabItemTotal =
                new StatsTabSelectableView.StatsTabInfo(StatsCommerceFragment.StatsTabsType.TOTAL_SALES.name())
                        .setIconDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_total))
                        .setBgColorDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_total_sales_bg))
                        .setLabel(context.getResources().getString(R.string.commerce_stats_total_sales))
                        .setBgSelectedTriangleDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_stats_tab_total_sales_triangle));

        // The insertion order here is the order of the tabs handed to StatsCommerceTabsIndicator:
        // income, then average cart, then total sales.
        listTabs.add(tabItemIncome);
        listTabs.add(tabItemAverageCart);
        listTabs.add(tabItemTotal);
    }

    /**
     * An empty listData makes get(0) throw IndexOutOfBoundsException, and a null list throws
     * NullPointerException. Extra elements after the first are ignored, and a new set of
     * indicators is built on every call.
     */
    @Override
    public void addListData(List<AppDetailsViewModel> listData, boolean triggerNotifyDataSetChanged) {
        // the indicators only use the first view model of the list
        AppDetailsViewModel commerceStatsViewModel = listData.get(0);

        // we will add differents indicators UI blocks to the recycler view
        List<GBRecyclerViewIndicator> listIndicators = new ArrayList<>();
        // The tabs block needs no view model. The four blocks after it all read the same
        // commerceStatsViewModel instance, and this sequence is exactly what addGBListIndicators
        // receives.
        listIndicators.add(new StatsCommerceTabsIndicator(listTabs));
        listIndicators.add(new StatsCommerceTopValueIndicator(commerceStatsViewModel));
        listIndicators.add(new StatsCommerceConversionRateIndicator(commerceStatsViewModel));
        listIndicators.add(new StatsCommerceTopSellersContainerIndicator(commerceStatsViewModel));
        listIndicators.add(new StatsCommerceSalesByChannelIndicator(commerceStatsViewModel));

        // we pass the indicators to our recycler adapter
        addGBListIndicators(listIndicators, triggerNotifyDataSetChanged);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        // A linear layout with one column gives a plain vertical stack of the indicator blocks.
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }
}
