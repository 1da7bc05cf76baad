package com.obvizo.v2.core.sounds.detail.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvizo.v2.core.comments.standard.activities.CommentListActivity;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.GBAdBannerContainerView;
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.sounds.detail.views.SoundPodcastDetailToolbar;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.modules.ads.interfaces.AdsManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of the sounds of a section (those handed to {@link NavigationAndDetailsFactory}), one page
 * each: the sound shown is played, unless {@link #shouldAutoplay} is turned off, and its toolbar
 * shares it, opens its comments, keeps it as a favourite or opens its purchase page. Subclasses
 * lay out the screen, with their toolbar, and keep it in step with the sound shown in
 * {@link #manageSoundChange}.
 */
public abstract class SoundPodcastDetailActivity extends DetailSwipeActivity implements SoundPodcastDetailToolbar.Listener {

    protected List<GBSound> mSounds = new ArrayList<>();
    protected boolean shouldAutoplay = true;
    protected int currentPosition;
    protected GBAdBannerContainerView mAdView;
    protected DetailsViewModel mDetailsViewModel;
    protected AdsManagerListener mAdListener;

    /**
     * Keeps the subclass's toolbar in step with the sound at the position.
     */
    protected abstract void manageSoundChange(int position);

    @Override
    protected void setupContent() {
        readSounds();
    }

    private void readSounds() {
        mSounds = new ArrayList<>();
        for (Object item : mItems) {
            if (item instanceof GBSound) {
                mSounds.add((GBSound) item);
            }
        }
        mItems = mSounds;
    }

    /**
     * Shows the sound at the position in the toolbar, and plays it unless autoplay is off.
     */
    protected void setCurrentSound(int position) {
        if (position < 0 || position >= mSounds.size()) {
            return;
        }
        mSelectedIndex = position;
        manageSoundChange(position);
        if (shouldAutoplay) {
            GBSoundPlayerManager.INSTANCE.play(this, mSounds, position, mSectionId);
        }
    }

    /**
     * Reads the section's sounds again.
     */
    protected void refreshContent() {
        mItems = NavigationAndDetailsFactory.getInstance().getDetailItems(mSectionId);
        readSounds();
        mSelectedIndex = Math.max(0, Math.min(mSelectedIndex, mSounds.size() - 1));
    }

    /**
     * Asks for a banner ad for a sound shown whole to a user who sees ads, and hides the banner
     * otherwise.
     */
    protected void handleAdDisplay() {
        GBSound sound = mSounds.isEmpty() ? null : mSounds.get(mPager.getCurrentItem());
        if (sound != null && sound.isFullVersion() && !GBApiUserHelper.INSTANCE.isAdsDisabledForUser()) {
            mAdView.initializeAdBanner(mSectionId, mAdListener);
        } else {
            mAdView.setVisibility(View.GONE);
            mDetailsViewModel.setAdDisplayed(false);
        }
    }

    @Override
    public void onItemClick(CommonToolbarItem item) {
        if (currentPosition >= mSounds.size()) {
            return;
        }
        GBSound sound = mSounds.get(currentPosition);
        switch (item.getType()) {
            case SHARE:
                IntentUtils.share(this, sound.getTitle(), sound.getUrl(), sound.getId(), mSectionId);
                break;
            case COMMENT:
                CommentListActivity.startActivity(this, mSectionId, sound.getCommentsUrl(), null, sound.getId(), sound.getTitle());
                break;
            case FAVORITE:
                if (item.isSelected()) {
                    DataManager.instance().deleteFavorite(sound);
                } else {
                    DataManager.instance().addFavorite(sound, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(sound, mSectionId, sound.getThumbnail());
                }
                item.setSelected(DataManager.instance().isFavorite(sound));
                break;
        }
    }

    @Override
    public void onPurchaseClick() {
        if (currentPosition >= mSounds.size()) {
            return;
        }
        String url = mSounds.get(currentPosition).getPurchaseUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (IntentUtils.canResolveIntent(this, intent)) {
            startActivity(intent);
        }
    }
}
