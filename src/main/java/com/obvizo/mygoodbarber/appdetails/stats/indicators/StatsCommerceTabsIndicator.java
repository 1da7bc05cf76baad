/*
 * Renders the commerce stats header cell: a row of selectable tabs plus a text naming the chosen
 * stats period. The tab list comes in as this indicator's data, while the view model is looked up
 * from the hosting activity when the cell is first set up. initCell must therefore run before
 * refreshCell, since refreshCell reads the period settings through the field that initCell fills.
 * Reuse is turned off, so each cell keeps the view model and tab setup it was built with.
 */
package com.obvizo.mygoodbarber.appdetails.stats.indicators;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.views.StatsTabSelectableView;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceTabsContainerView;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.GBApplication;

import java.util.List;

public class StatsCommerceTabsIndicator extends GBRecyclerViewIndicator<StatsCommerceTabsContainerView,
        List<StatsTabSelectableView.StatsTabInfo>, StatsCommerceTabsIndicator.UIParams> {

    public class UIParams extends BaseUIParameters {

    }

    /**
     * Set in initCell and null until then, so refreshCell depends on that call order.
     */
    private AppDetailsViewModel mAppDetailsViewModel;

    public StatsCommerceTabsIndicator(List<StatsTabSelectableView.StatsTabInfo> data) {
        super(data);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<StatsCommerceTabsContainerView> gbRecyclerViewHolder, UIParams params) {
        // The view's context is cast to FragmentActivity, so the cell must be hosted in one; the
        // view model obtained is the activity-scoped instance.
        mAppDetailsViewModel = ViewModelProviders.of((FragmentActivity)gbRecyclerViewHolder.getView().getContext())
                                                 .get(AppDetailsViewModel.class);
        // The tabs are built from the indicator's tab list and the view model's current tab
        // selection.
        gbRecyclerViewHolder.getView().getViewTabContainer()
                .initUI(mAppDetailsViewModel.getStatsCommerceTabSelection(), getObjectData());
    }

    @Override
    public StatsCommerceTabsContainerView getViewCell(Context context, ViewGroup viewGroup) {
        return new StatsCommerceTabsContainerView(context);
    }

    /**
     * Returns false to opt this cell out of view reuse.
     */
    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<StatsCommerceTabsContainerView> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, UIParams params, int pos, int viewType) {
        TextView statsPeriodTextView = gbRecyclerViewHolder.getView().getViewStatsPeriod();

        // Assumes the period settings value is already set. A period not listed here leaves the
        // text as it was.
        switch (mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue().getPeriod()) {

            case CURRENT_WEEK:
                statsPeriodTextView.setText(R.string.commerce_stats_period_current_week);
                break;
            case PREVIOUS_WEEK:
                statsPeriodTextView.setText(R.string.commerce_stats_period_previous_week);
                break;
            case DAYS7:
                statsPeriodTextView.setText(R.string.stats_7_days);
                break;
            case CURRENT_MONTH:
                statsPeriodTextView.setText(R.string.stats_this_month);
                break;
            case LASTMONTH:
                statsPeriodTextView.setText(R.string.stats_last_month);
                break;
            case DAYS30:
                statsPeriodTextView.setText(R.string.stats_30_days);
                break;
            case CURRENT_YEAR:
                statsPeriodTextView.setText(R.string.commerce_stats_period_current_year);
                break;
            case PREVIOUS_YEAR:
                statsPeriodTextView.setText(R.string.commerce_stats_period_previous_year);
                break;
            // The custom label is a template: its [DATE_FROM] and [DATE_TO] tokens are each
            // replaced by the selected date in local short form, formatted with the application
            // context rather than the view's context.
            case CUSTOM:
                Context context = GBApplication.getAppContext();
                String periodStr = context.getResources().getString(R.string.commerce_stats_period_custom_label)
                        .replace("[DATE_FROM]", UiUtils.toLocalShortDate(mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue().getSelectedCustomFromDate(), context))
                        .replace("[DATE_TO]", UiUtils.toLocalShortDate(mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue().getSelectedCustomToDate(), context));
                statsPeriodTextView.setText(periodStr);
                break;
        }
    }

    @Override
    public UIParams getUIParameters(String xpathPrefix) {
        return new UIParams();
    }
}
