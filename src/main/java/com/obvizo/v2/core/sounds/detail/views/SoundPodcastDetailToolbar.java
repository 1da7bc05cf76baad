/*
 * Sets up a sound detail's toolbar with the section's icon colours and adds a purchase button
 * whose tap goes to the listener's onPurchaseClick. The setters then show or hide the share,
 * comment and purchase actions for the sound on screen. initUI must run before
 * showPurchaseButtonUsingVisibilityGone, because the purchase button only exists after it.
 */
package com.obvizo.v2.core.sounds.detail.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.views.toolbars.CommonToolbar;
import com.obvizo.v2.data.Settings;

/**
 * Toolbar of a sound's detail: share, comment, favourite, and buy when the sound is sold.
 */
public class SoundPodcastDetailToolbar extends CommonToolbar {

    /**
     * Hears the taps on the toolbar's buttons.
     */
    public interface Listener extends OnToolbarItemClickListener {
        void onPurchaseClick();
    }

    private CommonNavbarButton mPurchaseButton;

    public SoundPodcastDetailToolbar(Context context) {
        super(context);
    }

    public void initUI(Activity activity, String sectionId, final Listener listener) {
        // The base toolbar is set up first, so the purchase button added below is appended after
        // its items and reuses mColor for its tint.
        initUI(sectionId, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId), Settings.getGbsettingsSectionsSelectediconcolor(sectionId), listener);
        mPurchaseButton = new CommonNavbarButton(activity);
        mPurchaseButton.initUI(activity.getString(R.string.sound_purchase), mColor, null);
        mPurchaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseClick();
            }
        });
        addView(mPurchaseButton);
    }

    public void setShareEnabled(boolean enabled) {
        mShareItem.setEnabled(enabled);
        // A disabled share button keeps its place and is drawn at 40% opacity.
        mShareItem.setAlpha(enabled ? 1f : 0.4f);
    }

    public void showCommentButtonUsingVisibilityGone(boolean show, int nbComments) {
        showCommentButton(show, nbComments);
    }

    public void showPurchaseButtonUsingVisibilityGone(boolean show) {
        // GONE rather than INVISIBLE, so a sound that is not for sale leaves no empty slot in the
        // toolbar.
        mPurchaseButton.setVisibility(show ? VISIBLE : GONE);
    }
}
