/*
 * Shows a swipeable pager of podcast sounds for one section, with the per-sound toolbar added
 * directly to the navbar. onCreate builds the navbar and toolbar, the background, the pager and
 * the ad banner. Each page change selects the sound, records it for stats, announces its title for
 * accessibility and hands off to handleAdDisplay. manageSoundChange refreshes the toolbar buttons
 * for one position, and refreshContent rebuilds the pager adapter after the parent reloads
 * content.
 */
package com.obvizo.v2.core.sounds.detail.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.AccessibilityUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.GBAdBannerContainerView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.sounds.detail.views.SoundPodcastDetailToolbarUp;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.ads.data.GBNativeAd;
import com.obvizo.v2.modules.ads.interfaces.AdsManagerListener;

public class SoundPodcastDetailToolbarUpActivity extends SoundPodcastDetailActivity {

    private SoundPodcastDetailToolbarUp mTb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated into mRootContainer with attachToRoot true, so the navbar container,
        // background, pager and ad view ids below resolve through findViewById.
        getLayoutInflater().inflate(R.layout.sound_podcast_detail_toolbarup_activity, mRootContainer, true);
        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false, (ViewGroup) findViewById(R.id.navbar_container));
        addBackButtonToNavbar();
        mTb = new SoundPodcastDetailToolbarUp(this);
        mTb.initUI(this, mSectionId, this);
        // The toolbar is placed in the navbar, and the same show-navbar-title setting is passed
        // for both of addToolbar's flags.
        mNavbar.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

        ImageView mainBackgroundImage = findViewById(R.id.main_background);
        mainBackgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId)));
        mainBackgroundImage.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsSectionsBackgroundcolorgradient(mSectionId),Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));

        mPager = findViewById(R.id.viewpager);
        // Attaching the adapter before setCurrentItem gives the pager pages to select.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();
        setCurrentSound(mSelectedIndex);
        // Guarded because mSounds.get would throw on an empty list; otherwise the opening sound
        // and its thumbnail are recorded for stats.
        if (!mSounds.isEmpty()) {
            StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int arg0) {
                setCurrentSound(arg0);
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                // Passes the newly shown sound's title to an accessibility announcement, so the
                // page change is reported along with the visual swipe.
                AccessibilityUtils.Companion.announceAccessibilityEvent(getApplicationContext(),mSounds.get(mPager.getCurrentItem()).getTitle());
                handleAdDisplay();
            }

        });

        mAdView = findViewById(R.id.ad_view);
        mDetailsViewModel = new ViewModelProvider(this).get(DetailsViewModel.class);
        // Keeps the view model's ad-displayed flag in step with the banner. It is set to true when
        // a banner view exists and to false on failure or close. Native ads are ignored.
        mAdListener = new AdsManagerListener() {
            @Override
            public void onAdExists(View adView) {
                mDetailsViewModel.setAdDisplayed(true);
            }

            @Override
            public void onAdExists(GBNativeAd nativeAd) {}

            @Override
            public void onAdFailed() {
                mDetailsViewModel.setAdDisplayed(false);
            }

            @Override
            public void onCloseAd() {
                mDetailsViewModel.setAdDisplayed(false);
            }
        };
        // The banner is requested only when the list is non-empty, the current sound is a full
        // version and the user does not have ads disabled.
        if(!mSounds.isEmpty()) {
            if (mSounds.get(mPager.getCurrentItem()).isFullVersion()
                    && !GBApiUserHelper.INSTANCE.isAdsDisabledForUser()) {
                mAdView.initializeAdBanner(mSectionId, mAdListener);
            }
        }
    }

    @Override
    protected void refreshContent(){
        super.refreshContent();
        // A fresh adapter makes the pager reflect the content reloaded by the parent; the pager
        // then returns to mSelectedIndex.
        mPagerAdapter = new DetailSwipeActivity.PagerAdapter(super.getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        setCurrentSound(mSelectedIndex);
    }

    @Override
    protected void manageSoundChange(int position) {

        // position must index into mSounds or get throws. It is also kept in currentPosition,
        // which the url lookup reads.
        currentPosition = position;
        GBSound sound = mSounds.get(position);
        StatsManager.getInstance().trackPageView("PodcastDetail", sound.getTitle());
        String url = mSounds.get(currentPosition).getUrl();
        // Share is enabled only for a non-empty url other than the literal "null"; for example, ""
        // and "null" both disable it.
        mTb.setShareEnabled(!TextUtils.isEmpty(url) && !url.equals("null"));
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(sound));
        // The comment and purchase buttons are shown or set to GONE for each sound, with purchase
        // depending on a valid purchase url.
        mTb.showCommentButtonUsingVisibilityGone(sound.isCommentsEnabled(), sound.getNbcomments());
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(sound.getPurchaseUrl()));
    }
}
