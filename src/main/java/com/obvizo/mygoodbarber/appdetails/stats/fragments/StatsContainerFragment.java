/*
 * Shows the stats pages in a ViewPager with dot indicators and shares the activity-scoped
 * AppDetailsViewModel with them. The selected page index is written to the view model. The answer
 * of the period settings screen is copied into the view model's period data and handed back to it,
 * so period observers such as StatsCommerceFragment reload for the new period.
 */
package com.obvizo.mygoodbarber.appdetails.stats.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.adapters.StatsContainerPagerAdapter;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.core.common.views.ViewPagerIndicatorDots;

import java.util.Calendar;

public class StatsContainerFragment extends Fragment {

    private ViewPager mViewPager;
    private ViewPagerIndicatorDots mViewPagerIndicatorDots;
    private StatsContainerPagerAdapter mPagerAdapter;
    private View mViewContainer;
    private AppDetailsViewModel mAppDetailsViewModel;

    public static StatsContainerFragment newInstance(Webzine webzine) {
        StatsContainerFragment fragment = new StatsContainerFragment();
        Bundle args = new Bundle();
        // The webzine travels as a parcelable argument, so it is kept when the fragment is
        // re-created.
        args.putParcelable("webzine", webzine);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the pages given to the adapter below use the same instance.
        mAppDetailsViewModel = ViewModelProviders.of(getActivity()).get(AppDetailsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and reused, so coming back to this fragment keeps the pager and
        // its pages instead of inflating again.
        if (mViewContainer == null) {
            // Get the layout
            mViewContainer = inflater.inflate(R.layout.mygb_stats_fragment, container, false);
            mViewPager = mViewContainer.findViewById(R.id.view_pager);

            mViewPagerIndicatorDots = mViewContainer.findViewById(R.id.view_pager_indicator_dots);

            // Create the adapter setting pages and associate it with the viewpager
            mPagerAdapter = new StatsContainerPagerAdapter(getChildFragmentManager(), mAppDetailsViewModel);
            mViewPager.setAdapter(mPagerAdapter);

            mViewPagerIndicatorDots.setViewPager(mViewPager, getResources().getColor(R.color.mygb_commerce_page_indicator_on));

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only the selected page is recorded; the scroll callbacks do nothing.
                    mAppDetailsViewModel.setStatsPagerPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        return mViewContainer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The current period object is changed in place and then passed back to the view model
        // below.
        StatsPeriodSettingsData mPeriodSettingsData = mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue();

        // Result of the stats period settings screen
        if (requestCode == 5883) {
            // The result code is not checked, so any answer that carries an intent is applied.
            if (data != null) {

                // Without a choice extra, the previous period is kept.
                if (data.getSerializableExtra("mygb.CHOICE") != null)
                    mPeriodSettingsData.setPeriod((StatsPeriodSettingsData.Period) data.getSerializableExtra("mygb.CHOICE"));

                // Custom dates are read whenever the period is CUSTOM, whether it was just chosen
                // or kept from before; a missing extra sets that date to null.
                if (mPeriodSettingsData.getPeriod() == StatsPeriodSettingsData.Period.CUSTOM) {
                    mPeriodSettingsData.setSelectedCustomFromDate((Calendar) data.getSerializableExtra("mygb.FROM"));
                    mPeriodSettingsData.setSelectedCustomToDate((Calendar) data.getSerializableExtra("mygb.TO"));
                }
                // Handing the updated data back is what lets period observers, such as
                // StatsCommerceFragment's forced reload, react to the new choice.
                mAppDetailsViewModel.setStatsPeriodSettingsLiveData(mPeriodSettingsData);
            }
        }

    }
}
