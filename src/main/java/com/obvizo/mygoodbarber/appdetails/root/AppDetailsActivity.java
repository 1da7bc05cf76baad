/*
 * Shows the detail screen for one selected app as a tabbed pager whose navbar right button changes
 * with the selected tab. startAppDetails packs the selected app, the full app list, the login info
 * and a starting tab index into the intent, and onCreate reads them back. onCreate then
 * initializes the view model, builds the tab layout and pager, and watches the view model's
 * initialization state once: success refreshes the adapter, failure shows a toast and closes the
 * screen. Each tab change re-runs updateNavbarComponents, which clears the right button and
 * rebuilds it for the new tab. onDestroy clears the shared app settings singleton.
 */
package com.obvizo.mygoodbarber.appdetails.root;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.list.fragments.PushListLegacyFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.activities.SendPushActivity;
import com.obvizo.mygoodbarber.appdetails.root.adapters.AppDetailsTabPagerAdapter;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel.AppInitializationState;
import com.obvizo.mygoodbarber.appdetails.root.data.MyGBAppSettings;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.mygoodbarber.appdetails.stats.activities.StatsCommerceSettingsActivity;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsContainerFragment;
import com.obvizo.mygoodbarber.appdetails.support.activities.SupportWriteActivity;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.common.views.CustomViewPager;
import com.obvizo.mygoodbarber.listapps.WebzineGridActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements AppDetailsTabLayout.OnTabSelectedChanged so the custom tab layout can report tab
 * clicks back here. The activity keeps the intent data in fields so the navbar buttons can forward
 * it to the screens they open.
 */
public class AppDetailsActivity extends AppCompatActivity implements AppDetailsTabLayout.OnTabSelectedChanged
{
    private AppDetailsTabPagerAdapter mAppDetailsTabPagerAdapter;
    private Webzine webzine;
    private ArrayList<Webzine> webzines;
    private LoginInfo loginInfo;
    private AppDetailsTabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private String returnTo;
    private AppDetailsViewModel mAppDetailsViewModel;

    /**
     * The intent extra keys written here are the same ones onCreate and initTabLayout read back,
     * so both places must change together. RETURN_TO is always set to "grid" on this path.
     */
    public static void startAppDetails(Activity callingActivity, Webzine selectedWebzine, ArrayList<Webzine> allWebzinesList, LoginInfo loginInfo){
        Intent intent = new Intent(callingActivity, AppDetailsActivity.class);
        intent.putExtra("mygb.WEBZINE", selectedWebzine)
                .putExtra("mygb.WEBZINES", allWebzinesList)
                .putExtra("mygb.LOGIN_INFO", loginInfo)
                .putExtra("mygb.RETURN_TO", "grid");

        // Picks the starting tab. For example, an app whose state is "draft" and which has no
        // stats opens on tab 2. A "published" app, or any app that has stats, opens on tab 0
        // (stats). contentEquals is called on getState(), so the selected app must have a non-null
        // state.
        if(!selectedWebzine.getState().contentEquals("published") && !selectedWebzine.hasStats())
            intent.putExtra("mygb.NUMERO_FRAGMENT", 2);
        else
            intent.putExtra("mygb.NUMERO_FRAGMENT", 0);

        // With FLAG_ACTIVITY_CLEAR_TOP, if an instance of this activity already exists in the
        // task, the activities above it are removed instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callingActivity.startActivity(intent);
        callingActivity.overridePendingTransition(R.anim.mygb_slide_in_right, R.anim.mygb_slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.mygb_app_details_activity);

        UiUtils.setStatusBarColor(this);

        //get intent data
        Intent startIntent = getIntent();
        // The four extras are read under the keys startAppDetails writes. webzines, loginInfo and
        // returnTo are not used here; they are passed on to the support and grid screens.
        webzines = startIntent.getParcelableArrayListExtra("mygb.WEBZINES");
        webzine = startIntent.getParcelableExtra("mygb.WEBZINE");
        loginInfo = startIntent.getParcelableExtra("mygb.LOGIN_INFO");
        returnTo = startIntent.getStringExtra("mygb.RETURN_TO");

        //initialize viewmodel
        mAppDetailsViewModel = ViewModelProviders.of(this).get(AppDetailsViewModel.class);
        // Must run before initTabLayout, because the pager adapter is built with this view model
        // and the stats button queries it.
        mAppDetailsViewModel.initViewModel(this, webzine);

        //instantiate necessary views
        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.pager);

        //initialize tablayout and all of its views or alert user of error
        initTabLayout();
        // The observer is tied to this activity's lifecycle. States other than success or failure,
        // such as an in-progress value, are ignored.
        mAppDetailsViewModel.getIsAppInitialized().observe(this, new Observer<AppInitializationState>() {
            @Override
            public void onChanged(AppDetailsViewModel.AppInitializationState initState) {
                if(initState == AppInitializationState.SUCCESSFULY_INITIALIZED){
                    // Removing the observer inside onChanged makes the success refresh happen once
                    // only, so a later success value does not notify the adapter again.
                    mAppDetailsViewModel.getIsAppInitialized().removeObserver(this); //remove this observer to ensure it doesn't get called later
                    mAppDetailsTabPagerAdapter.notifyDataSetChanged();
                }else if(initState == AppInitializationState.FAILED_INITIALIZING){
                    // On failure the toast is shown with the base context and the activity
                    // finishes, so the user returns to the previous screen.
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }


private void initTabLayout() {
    // Falls back to tab 2 when the intent carries no tab index.
    int selectedTab = getIntent().getIntExtra("mygb.NUMERO_FRAGMENT", 2);

    mTabLayout.initUI();
    mTabLayout.setOnTabSelectedChanged(this::onTabChanged);

    mAppDetailsTabPagerAdapter = new AppDetailsTabPagerAdapter(getSupportFragmentManager(), getIntent(), mAppDetailsViewModel);
    mViewPager.setAdapter(mAppDetailsTabPagerAdapter);
    // Forwards pager swipes to the tab layout so the highlighted tab follows the visible page.
    mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    // The current item is set before updateNavbarComponents, because that method chooses the right
    // button from getCurrentItem().
    mViewPager.setCurrentItem(selectedTab);

    updateNavbarComponents();
}

    @Override
    public void onTabChanged(int selectedTab) {
        // Moves the pager to the clicked tab, then rebuilds the navbar so the right button matches
        // the new page.
        mViewPager.setCurrentItem(selectedTab);
        updateNavbarComponents();
    }

    /**
     * Runs on every tab change. The left button is rebound each time, and the right button is
     * first reset and then rebuilt for the current page.
     */
    public void updateNavbarComponents(){
        //update navbar left button
        LinearLayout leftButton = (LinearLayout) findViewById(R.id.navbar_button_left);
        UiUtils.prepareNavbarButton(leftButton, R.drawable.mygb_navbar_button_back_togrid);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        // Returns false so the click listener above still gets the event. The button dims on press
        // and goes back to full opacity on release or cancel. The same pattern is repeated for
        // each right button.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(view);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(view);
                        break;
                }
                return false;
            }
        });

        //prepare title text
        TextView navbarTitle = (TextView)findViewById(R.id.navbar_title_text);
        navbarTitle.setText(UiUtils.beautifyNavbarString(webzine.getName()));

        UiUtils.beautifyNavbarTitle(navbarTitle);

        //reset the navbar right button
        LinearLayout rightButton = (LinearLayout) findViewById(R.id.navbar_button_right);
        // Clears the background and both listeners, so no button from the previous tab remains
        // active. Any tab without a case below keeps this empty button.
        rightButton.setBackgroundResource(0);
        rightButton.setOnTouchListener(null);
        rightButton.setOnClickListener(null);

        //prepare the navbar right button according to selected tab
        switch (mViewPager.getCurrentItem()){
            case 0: //STATS
                addRightButtonStats();
                break;

            case 1: //PUSH
                addRightButtonPush();
                break;

            // Tab 2 has no right button, so the cleared state from the reset above stays.
            case 2:
                break;

            case 3: //SUPPORT
                addRightButtonSupport();
                break;
        }
    }

    /**
     * Builds the right button only when the adapter's current fragment is the push list. It asks
     * that fragment for its quota each time the push tab is shown.
     */
    public void addRightButtonPush(){
        Fragment currentFragment = mAppDetailsTabPagerAdapter.getCurrentFragment();

        if(currentFragment instanceof PushListLegacyFragment) {
            ((PushListLegacyFragment)currentFragment).getQuota();

            LinearLayout rightButton = (LinearLayout) findViewById(R.id.navbar_button_right);
            UiUtils.prepareNavbarButton(rightButton, R.drawable.mygb_navbar_button_write);

            currentFragment.getActivity();
            // If the app has push, the write button opens the send-notification screen. If not,
            // the button is drawn dimmed and gets no listeners, so it does nothing.
            if( webzine.hasPush())
            {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SendPushActivity.startSendNotificationActivity(AppDetailsActivity.this, webzine, loginInfo);
                    }
                });
                rightButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getActionMasked();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                UiUtils.alphaDimLow(view);
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                UiUtils.alphaDimHi(view);
                                break;
                        }
                        return false;
                    }
                });
            }
            else
            {
                UiUtils.alphaDimLow(rightButton);
                rightButton.setOnTouchListener(null);
                rightButton.setOnClickListener(null);
            }
        }
    }

    /**
     * The support button is always active on this tab. It opens the support writing screen and
     * passes along the same app, app list, login info and return target this activity received.
     */
    public void addRightButtonSupport(){
        final Fragment currentFragment = mAppDetailsTabPagerAdapter.getCurrentFragment();

        //add the button and its click event
        LinearLayout rightButton = (LinearLayout) findViewById(R.id.navbar_button_right);
        UiUtils.prepareNavbarButton(rightButton, R.drawable.mygb_navbar_button_write);
        UiUtils.alphaDimHi(rightButton);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentFragment is captured when the button is bound. The click therefore uses
                // that fragment's context and activity, even if the adapter's current fragment has
                // changed since.
                Intent intent = new Intent(currentFragment.getContext(), SupportWriteActivity.class)
                        .putExtra("mygb.WEBZINE", webzine)
                        .putParcelableArrayListExtra("mygb.WEBZINES", webzines)
                        .putExtra("mygb.LOGIN_INFO", loginInfo)
                        .putExtra("mygb.RETURN_TO", returnTo);
                currentFragment.getContext().startActivity(intent);
                UiUtils.forwardTransition(currentFragment.getActivity());
            }
        });
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(view);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(view);
                        break;
                }
                return false;
            }
        });
    }



    public void addRightButtonStats(){
        // The fragment is looked up by the tab layout's selected position, not through
        // getCurrentFragment. The button is only built when that fragment is the stats container.
        Fragment selectedTabFragment = mAppDetailsTabPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());

        if( selectedTabFragment instanceof StatsContainerFragment ) {

            LinearLayout rightButton = (LinearLayout) findViewById(R.id.navbar_button_right);

            // Without a stats screen only the listeners are cleared; the background was already
            // removed by the reset in updateNavbarComponents, so no gear icon appears.
            if( !mAppDetailsViewModel.hasStatsScreen() )
            {
                rightButton.setOnTouchListener(null);
                rightButton.setOnClickListener(null);
            }
            else
            {
                UiUtils.prepareNavbarButton(rightButton, R.drawable.mygb_navbar_button_gear);
                UiUtils.alphaDimHi(rightButton);

                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the period settings when the button is clicked, not when it is
                        // bound, so the settings screen opens with the latest choice.
                        StatsPeriodSettingsData statsPeriodSettings = mAppDetailsViewModel.getStatsPeriodSettingsLiveData().getValue();
                        StatsPeriodSettingsData.Period statsPeriod = statsPeriodSettings.getPeriod();
                        Calendar fromDate = statsPeriodSettings.getSelectedCustomFromDate();
                        Calendar toDate = statsPeriodSettings.getSelectedCustomToDate();

                        Intent intent = new Intent(selectedTabFragment.getContext(), StatsCommerceSettingsActivity.class);
                        intent.putExtra("mygb.CHOICE", statsPeriod);

                        // Only a CUSTOM period carries the from and to dates; any other period
                        // sends just the choice.
                        if (statsPeriod == StatsPeriodSettingsData.Period.CUSTOM)
                            intent.putExtra("mygb.FROM", fromDate).
                                    putExtra("mygb.TO", toDate);

                        // The activity is started from the fragment, so the result for request
                        // code 5883 is delivered to that fragment's onActivityResult rather than
                        // to this activity.
                        selectedTabFragment.startActivityForResult(intent, 5883);
                        UiUtils.popInTransition(AppDetailsActivity.this);
                    }
                });
                rightButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getActionMasked();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                UiUtils.alphaDimLow(view);
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                UiUtils.alphaDimHi(view);
                                break;
                        }
                        return false;
                    }
                });
            }

        }
    }

    /**
     * Opens the grid screen with the app list, login info and return target. It does not call
     * finish(), so this activity stays on the back stack unless the grid activity's launch
     * settings remove it.
     */
    private void navigateBack(){
        //go back to grid
        Intent intent = new Intent(this, WebzineGridActivity.class);
        intent.putParcelableArrayListExtra("mygb.WEBZINES", webzines)
                .putExtra("mygb.LOGIN_INFO", loginInfo)
                .putExtra("mygb.RETURN_TO", returnTo);
        startActivity(intent);
        UiUtils.backTransition(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onDestroy also runs when the activity is recreated after a configuration change, so the
        // shared settings are cleared then as well as on a real exit.
        MyGBAppSettings.getInstance().cleanAppSettingsData();
    }
}
