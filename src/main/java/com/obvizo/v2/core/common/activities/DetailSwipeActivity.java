package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.fragments.ItemDetailFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

import java.util.List;

/**
 * Detail of a section's items, one page each, swiped from one to the next, opened on the item at
 * the extra {@link #SELECTED_INDEX} of those handed to {@link NavigationAndDetailsFactory}. With the
 * extra {@link #PAGE_NUMBER_RETURN}, it gives back as result code the position of the item shown
 * last (-555 for the first one), so that the list shows it too.
 */
public class DetailSwipeActivity extends AppCompatActivity {

    public static final String SECTION_ID = "sectionId";
    public static final String SELECTED_INDEX = "selectedIndex";
    public static final String SUBSECTION_INDEX = "subsectionIndex";
    public static final String PAGE_NUMBER_RETURN = "pageNumberReturn";

    /* Result code for the first position, which would read as RESULT_CANCELED */
    public static final int RESULT_FIRST_POSITION = -555;

    protected FrameLayout mRootContainer;
    protected CommonNavbar mNavbar;
    protected String mSectionId;
    protected int mSelectedIndex;
    protected ViewPager mPager;
    protected PagerAdapter mPagerAdapter;
    protected List<?> mItems;

    /**
     * One page for each item, made by {@link #createDetailFragment}.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return createDetailFragment(position);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = getIntent().getStringExtra(SECTION_ID);
        mSelectedIndex = getIntent().getIntExtra(SELECTED_INDEX, 0);
        mItems = NavigationAndDetailsFactory.getInstance().getDetailItems(mSectionId);
        mRootContainer = new FrameLayout(this);
        setContentView(mRootContainer);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        setupContent();
    }

    /**
     * Adds the pager and the navbar, with its back button. Subclasses that lay out their own
     * content do it instead.
     */
    protected void setupContent() {
        mPager = new ViewPager(this);
        mPager.setId(R.id.viewpager);
        mRootContainer.addView(mPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mNavbar = new CommonNavbar(this, mSectionId);
        mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER);
        mRootContainer.addView(mNavbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mNavbar.getNavBarHeight(), Gravity.TOP));
        addBackButtonToNavbar();
    }

    /**
     * @return the page of the item at the position
     */
    protected Fragment createDetailFragment(int position) {
        return ItemDetailFragment.newInstance(mSectionId, position);
    }

    /**
     * @return the item at the position, null if there is none
     */
    public Object getDetailItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * Adds to the navbar a back button that closes the screen.
     */
    protected void addBackButtonToNavbar() {
        mNavbar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        if (mPager != null && getIntent().getBooleanExtra(PAGE_NUMBER_RETURN, false)) {
            int position = mPager.getCurrentItem();
            setResult(position == 0 ? RESULT_FIRST_POSITION : position);
        }
        super.finish();
        overridePendingTransition(0, 0);
    }
}
