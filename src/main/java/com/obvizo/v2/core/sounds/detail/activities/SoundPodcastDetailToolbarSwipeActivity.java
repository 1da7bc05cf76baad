/*
 * Shows a swipeable pager of podcast sounds for one section, with the per-sound toolbar placed in
 * a sliding side menu rather than in the navbar. onCreate builds the navbar, background, pager,
 * side menu and ad banner in that order. Each page change selects the sound, records it for stats
 * and hands off to handleAdDisplay. manageSoundChange updates the toolbar's share, favorite,
 * comment and purchase buttons for one position, and refreshContent rebuilds the pager adapter
 * after the parent reloads content.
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
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.GBAdBannerContainerView;
import com.obvizo.v2.core.common.views.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.sounds.detail.views.SoundPodcastDetailToolbarSwipe;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.ads.data.GBNativeAd;
import com.obvizo.v2.modules.ads.interfaces.AdsManagerListener;

@Deprecated
public class SoundPodcastDetailToolbarSwipeActivity extends SoundPodcastDetailActivity {

    /**
     * Side menu that hosts mTb; the navbar overflow button opens it, and it is created later in
     * onCreate, after that button's listener is registered.
     */
    private SlidingMenu mToolbarSwipeSliding;
    private SoundPodcastDetailToolbarSwipe mTb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated into mRootContainer with attachToRoot true, so the ids looked up below
        // (navbar_container, main_background, viewpager, ad_view) resolve through findViewById.
        getLayoutInflater().inflate(R.layout.sound_podcast_detail_toolbar_android_activity, mRootContainer, true);
        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false, (ViewGroup) findViewById(R.id.navbar_container));
        addBackButtonToNavbar();
        // The overflow button is added only when the section has at least one enabled toolbar
        // button index. Its listener reads mToolbarSwipeSliding at click time, which is why
        // assigning that field further down in onCreate still works.
        if(!Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(mSectionId).isEmpty()){
            final CommonNavbarButton overflow = CommonNavbarButton.createOverflowButton(this, mSectionId);
            mNavbar.addRightButton(overflow, new View.OnClickListener() {
                public void onClick(View view) {
                    mToolbarSwipeSliding.showMenu();
                }
            });
        }
        // The toolbar is built here but never added to the navbar; it becomes the sliding menu's
        // content below.
        mTb = new SoundPodcastDetailToolbarSwipe(this);
        mTb.initUI(this, mSectionId, this);

        ImageView mainBackgroundImage = findViewById(R.id.main_background);
        // The background image and the gradient or plain color behind it both come from section
        // settings.
        mainBackgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId)));
        mainBackgroundImage.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsSectionsBackgroundcolorgradient(mSectionId),Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));

        mPager = findViewById(R.id.viewpager);
        // Attaching the adapter before setCurrentItem gives the pager pages to move to.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        // Guarded because mSounds.get would throw on an empty list; otherwise the opening sound
        // and its thumbnail are recorded for stats.
        if(!mSounds.isEmpty()) {
            StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int arg0) {
                // Selects the sound at the new page index, then logs the current item for stats
                // and lets the parent re-evaluate the ad.
                setCurrentSound(arg0);
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                handleAdDisplay();
            }

        });
        // Mode, touch mode, shadow, menu width and fade are all set before attachToActivity, and
        // mTb is installed as the menu view last.
        mToolbarSwipeSliding = new SlidingMenu(this);
        mToolbarSwipeSliding.setMode(1);
        mToolbarSwipeSliding.setTouchModeAbove(0);
        mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
        mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
        mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
        mToolbarSwipeSliding.setFadeDegree(0.35f);
        mToolbarSwipeSliding.attachToActivity(this, 1);
        mToolbarSwipeSliding.setMenu(mTb);

        mAdView = findViewById(R.id.ad_view);
        mDetailsViewModel = new ViewModelProvider(this).get(DetailsViewModel.class);
        // Keeps the view model's ad-displayed flag in step with the banner. It is set to true when
        // a banner view exists and to false when loading fails or the ad is closed. Native ads are
        // ignored here.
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
        // The banner is requested only for a non-empty list whose current sound is a full version
        // and only when the user does not have ads disabled. Otherwise the banner stays
        // uninitialised.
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
        // A new adapter replaces the old one so the pager builds its pages from the refreshed
        // content, then returns to mSelectedIndex.
        mPagerAdapter = new DetailSwipeActivity.PagerAdapter(super.getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        setCurrentSound(mSelectedIndex);
    }

    @Override
    protected void manageSoundChange(int position) {

        // position must be a valid index into mSounds, since get throws otherwise. It is also
        // stored in currentPosition, which the url lookup below reads.
        currentPosition = position;
        GBSound sound = mSounds.get(position);
        StatsManager.getInstance().trackPageView("PodcastDetail", sound.getTitle());
        shouldAutoplay = false;
        String url = mSounds.get(currentPosition).getUrl();
        // Sharing is enabled only for a non-empty url that is not the literal text "null". For
        // example, "" or "null" disable it, while any other string enables it.
        mTb.setShareEnabled(!TextUtils.isEmpty(url) && !url.equals("null"));
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(sound));
        // The comment and purchase buttons are shown or set to GONE for each sound; purchase
        // depends on Utils.isStringValid of the purchase url.
        mTb.showCommentButtonUsingVisibilityGone(sound.isCommentsEnabled(), sound.getNbcomments());
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(sound.getPurchaseUrl()));
    }
}
