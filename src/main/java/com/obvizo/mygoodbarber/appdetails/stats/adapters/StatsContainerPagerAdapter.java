/*
 * Supplies the pages of the stats pager, deciding what to show from whether the view model reports
 * a stats screen. With stats there are two pages, commerce at position 0 and traffic at position
 * 1. Each is created on its first request and kept in a position-keyed map, so later getItem calls
 * return the same instance. Without stats there is one page, and a new empty fragment is created
 * on every call and never cached.
 */
package com.obvizo.mygoodbarber.appdetails.stats.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsCommerceFragment;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsEmptyFragment;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsTrafficLegacyFragment;

import java.util.HashMap;
import java.util.Map;

public class StatsContainerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled only while hasStatsScreen is true and never cleared. A position found here is
     * returned even if hasStatsScreen later becomes false.
     */
    private Map<Integer, Fragment> mMapFragments = new HashMap<>();
    private AppDetailsViewModel mViewModel;

    public StatsContainerPagerAdapter(FragmentManager fm, AppDetailsViewModel appDetailsVM) {
        super(fm);
        mViewModel = appDetailsVM;
    }

    @Override
    public Fragment getItem(int position) {

        // we first check if the fragment already exist
        if (mMapFragments.containsKey(position))
        {
            return mMapFragments.get(position);
        }
        else
        {
            // hasStatsScreen is read again on every call rather than stored at construction, so
            // getItem and getCount follow its current value.
            if (mViewModel.hasStatsScreen()) {
                Fragment fragment = null;

                switch (position) {
                    case 0:
                        fragment = StatsCommerceFragment.newInstance();
                        break;
                    case 1:
                        fragment = StatsTrafficLegacyFragment.newInstance();
                        break;
                    // getCount reports 2 in this branch, so only positions 0 and 1 are expected.
                    // Any other position returns null, and that null is not cached.
                    default:
                        fragment = null;
                        break;
                }

                // only created fragments are cached
                if (fragment != null) {
                    mMapFragments.put(position, fragment);
                }
                return fragment;
            } else {
                return StatsEmptyFragment.newInstance();
            }
        }

    }

    @Override
    public int getCount() {
        // If hasStatsScreen is false, the count is 1 and position 0 goes through the else branch
        // of getItem, which yields a StatsEmptyFragment.
        return mViewModel.hasStatsScreen() ? 2 : 1; // 2 pages total if stats are enabled
    }

}
