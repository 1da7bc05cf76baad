package com.obvizo.mygoodbarber.appdetails.stats.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.adapters.StatsCommerceListAdapter;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.appdetails.stats.data.network.GetCommerceStatsTask;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the commerce stats list. It shares the activity-scoped AppDetailsViewModel with the other
 * stats pages, so loaded data and the loading flag survive tab switches.
 */
public class StatsCommerceFragment extends Fragment {
    private static final String TAG = StatsCommerceFragment.class.getSimpleName();

    private View mViewContainer;
    private AppDetailsViewModel mViewModel;
    private GBRecyclerView mViewRecyclerView;
    private SwipeRefreshLayout mViewPullToRefresh;

    private StatsCommerceListAdapter mListAdapter;
    private boolean mPendingReload;

    public enum StatsTabsType {
        INCOME, AVERAGE_CART, TOTAL_SALES;

        /**
         * Falls back to INCOME when the name is null or matches no constant.
         */
        public static StatsTabsType getStatsTypeByName(String name) {

            StatsTabsType idConst = null;

            for (int i = 0; i < StatsTabsType.values().length; i++) {
                if (StatsTabsType.values()[i].name().equals(name)) {
                    idConst = StatsTabsType.values()[i];
                    break;
                }
            }

            if (idConst == null)
                idConst = INCOME;

            return idConst;
        }
    }

    public static StatsCommerceFragment newInstance() {
        StatsCommerceFragment fragment = new StatsCommerceFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setup viewModel. We use getActivity() because the ViewModel is that of the activity not the fragment.
        mViewModel = ViewModelProviders.of(getActivity()).get(AppDetailsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and reused when the fragment's view is created again. Observers
        // are therefore registered only once, with the fragment as lifecycle owner.
        if (mViewContainer == null) {
            // Get the layout.
            mViewContainer = inflater.inflate(R.layout.mygb_stats_commerce_fragment, container, false);
            mViewRecyclerView = mViewContainer.findViewById(R.id.view_recyclerview);
            mViewPullToRefresh = mViewContainer.findViewById(R.id.view_pull_to_refresh);

            mViewPullToRefresh.setRefreshProgressColor(getResources().getColor(R.color.mygb_commerce_stats_pull_to_refresh_color));
            mViewPullToRefresh.setRefreshEnabled(true);
            mViewPullToRefresh.setLoadMoreEnabled(false);
            mViewPullToRefresh.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() {
                    loadCommerceStats(true);
                }

                @Override
                public void onLoadMore() {
                    // no pagination
                }
            });

            // LiveData delivers its current value when the observer becomes active, so registering
            // can trigger a first load straight away.
            mViewModel.getStatsCommerceTabSelection().observe(this, observeTabChange());
            mViewModel.getStatsPeriodSettingsLiveData().observe(this, observeStatsPeriodChanged());
            mViewModel.getIsLoadingData().observe(this, observeIsLoading());

            mListAdapter = new StatsCommerceListAdapter(getContext());
            mViewRecyclerView.setAdapter(mListAdapter);

            List<AppDetailsViewModel> list = new ArrayList<>();
            list.add(mViewModel);
            // The adapter's only item is the view model itself. Later notifyDataSetChanged calls
            // re-bind from whatever the view model currently holds.
            mListAdapter.addListData(list, true);
        }

        return mViewContainer;
    }

    // region operations
    private void loadCommerceStats(boolean forceReload) {
        // Avoid multiple send requests
        if( mViewModel.getIsLoadingData().getValue()) {
           if (forceReload) {
               mPendingReload = true;
           }
           return;
        }

        // If we don't want to force the data reloading (for example when user switch the tabs)
        // we must check if the data already exists in memory.
        // If true, we don't need to send request.
        if (!forceReload && mViewModel.getStatsCommerceDataLive().getValue() != null) {
            refreshUIContent();
            return;
        }

        // If we need data we should tell it to the model
        mPendingReload = false;
        mViewModel.setIsLoadingData(true);

        // Send request through task.
        GetCommerceStatsTask task = new GetCommerceStatsTask(new GetCommerceStatsTask.OnCommerceStatsCallback() {
            @Override
            public void onResponse(StatsCommerceModel statsCommerceModel, boolean success) {

                // Loading state has finished
                mViewModel.setIsLoadingData(false);

                // Keep the data in memory.
                // ToDo: We need to find a way to persist this in memory and wipe out when user wants a reload.
                mViewModel.setStatsCommerceDataLive(statsCommerceModel);

                // Update UI
                refreshUIContent();
            }
        }, mViewModel.getStatsChartParams(getContext()));
        task.execute();
    }
    // endregion

    // region observers
    private Observer<Boolean> observeIsLoading() {
        return new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Show or hide the loading spinner according to the loading state
                mViewPullToRefresh.setRefreshing(isLoading);
                if (!isLoading && mPendingReload) {
                    mPendingReload = false;
                    loadCommerceStats(true);
                }
            }
        };
    }

    /**
     * The stored model belongs to the old date range, so a period change always forces a request.
     */
    private Observer<StatsPeriodSettingsData> observeStatsPeriodChanged() {
        return new Observer<StatsPeriodSettingsData>() {
            @Override
            public void onChanged(StatsPeriodSettingsData statsPeriodSettingsData) {
                // Since, period affect the data, we gotta load the new data and update the view.
                loadCommerceStats(true);
            }
        };
    }


    // The change of the selected tab.
    // We update our list of data according to tab.
    private Observer<String> observeTabChange() {
        // A tab change reuses the in-memory data when present. Null or blank tab names are
        // ignored.
        return new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (Utils.isStringValid(s)) {
                    loadCommerceStats(false);
                }
            }
        };
    }
    // endregion

    // refresh the ui with the new content
    private void refreshUIContent() {
        mListAdapter.notifyDataSetChanged();
    }
}
