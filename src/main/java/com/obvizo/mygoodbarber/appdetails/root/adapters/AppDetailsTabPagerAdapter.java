/*
 * Supplies the four tabs of a view pager and creates each tab's fragment only once, caching it in
 * a map keyed by position. The stats tab at position 0 is built from the webzine the view model
 * holds at that moment, while the push list (1), test (2) and support (3) tabs are built from the
 * intent given to the constructor. setPrimaryItem records the fragment the pager currently shows,
 * so getCurrentFragment can hand it out.
 */
package com.obvizo.mygoodbarber.appdetails.root.adapters;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvizo.mygoodbarber.appdetails.push.list.fragments.PushListLegacyFragment;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsContainerFragment;
import com.obvizo.mygoodbarber.appdetails.support.fragments.SupportFragment;
import com.obvizo.mygoodbarber.appdetails.test.fragments.TestYourAppFragment;
import com.obvizo.mygoodbarber.common.data.model.Webzine;

import java.util.HashMap;
import java.util.Map;

public class AppDetailsTabPagerAdapter extends FragmentPagerAdapter {


    Intent mIntent;

    private Fragment mCurrentFragment;

    private AppDetailsViewModel mViewModel;

    /**
     * Cache of created fragments by tab position, so repeated getItem calls for a position return
     * the same instance for the life of this adapter.
     */
    private Map<Integer, Fragment> mMapFrag = new HashMap<>();

    public AppDetailsTabPagerAdapter(FragmentManager fm, Intent intent, AppDetailsViewModel viewModel) {
        super(fm);
        mIntent = intent;
        mViewModel = viewModel;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only replace the stored fragment when the pager's primary object actually changes.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {


            case 1 : {
                if (!mMapFrag.containsKey(position)) {
                    PushListLegacyFragment pushListFragment = PushListLegacyFragment.newInstance(mIntent);
                    mMapFrag.put(1, pushListFragment);
                }
                return mMapFrag.get(1);
            }
            case 3 : {
                if (!mMapFrag.containsKey(position)) {
                    SupportFragment supportFragment  = SupportFragment.newInstance(mIntent);
                    mMapFrag.put(3, supportFragment);
                }
                return mMapFrag.get(3);
            }
            case 0: {
                if (!mMapFrag.containsKey(0)) {
                    // The webzine is read once, when the stats fragment is first created; a later
                    // change in the view model is not passed to the cached instance.
                    StatsContainerFragment statsContainerFragment = StatsContainerFragment.newInstance(mViewModel.getWebzineLive().getValue());
                    mMapFrag.put(0, statsContainerFragment);
                }
                return mMapFrag.get(0);
            }
            // Any position outside 0 to 3 also lands here, so position 7 returns the fragment
            // cached under key 2.
            case 2 :
            default: {
                if (!mMapFrag.containsKey(2)) {
                    TestYourAppFragment testAppFrag  = TestYourAppFragment.newInstance(mIntent);
                    mMapFrag.put(2, testAppFrag);
                }
                return mMapFrag.get(2);
            }
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases handled in getItem.
        return 4;
    }

}
