/*
 * Shows the manager's current sound and toggles it through GBSoundPlayerManager.togglePlayPause.
 * initUI builds the children and must run before a click can happen. The button label comes from
 * the local mPaused flag: a click flips the flag at once, and attaching to a window resets it from
 * the manager's LiveData. resetData clears the title and flag so that a standby view can be
 * reused.
 */
package com.obvizo.v2.core.common.music.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.music.PlayerState;
import com.obvizo.v2.core.common.music.PlayerStatus;
import com.obvizo.v2.core.common.music.ui.transversal.views.TransversalPlayerSoundTitleView;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.mygbcommerce.R;

/**
 * The mini player shown at the bottom of the screens while a sound plays: the sound's title and
 * a button that pauses or plays it through the player's media session.
 */
public class TransversalPlayerView extends LinearLayout {

    /**
     * These stay null until initUI runs.
     */
    private TransversalPlayerSoundTitleView mTitleView;
    private CommonNavbarButton mPlayPauseButton;
    private boolean mPaused;

    public TransversalPlayerView(Context context) {
        super(context);
    }

    /**
     * removeAllViews lets initUI run again on the same view without duplicating children.
     */
    public void initUI() {
        removeAllViews();
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xEE212121);
        mTitleView = new TransversalPlayerSoundTitleView(getContext());
        // The title's style follows the section of the current playlist.
        mTitleView.initUI(new TransversalPlayerSoundTitleView.TransversalPlayerMusicViewUIParams().generateParameters(GBSoundPlayerManager.INSTANCE.getPlaylistSectionId()));
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mPlayPauseButton = new CommonNavbarButton(getContext());
        // Starts with the pause label; onAttachedToWindow corrects it when the player is paused.
        mPlayPauseButton.initUI(getContext().getString(R.string.label_pause), Color.WHITE, null);
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause(v.getContext());
            }
        });
        addView(mPlayPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        GBSound sound = GBSoundPlayerManager.INSTANCE.getCurrentSound();
        // Empty when the playlist has no current sound.
        mTitleView.getTitleView().setText(sound != null ? sound.getTitle() : "");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The label follows the player, which may have been paused while this view was not shown.
        PlayerState state = GBSoundPlayerManager.INSTANCE.getPlayerStateLiveData().getValue();
        // A null state, meaning no status reported yet, counts as not paused.
        mPaused = state != null && state.getStatus() == PlayerStatus.PAUSED;
        // The guard covers attachment before initUI.
        if (mPlayPauseButton != null) {
            mPlayPauseButton.initUI(getContext().getString(mPaused ? R.string.label_play : R.string.label_pause), Color.WHITE, null);
        }
    }

    private void togglePlayPause(Context context) {
        GBSoundPlayerManager.INSTANCE.togglePlayPause(context);
        // The label flips at once, without waiting for the service to report; the next attachment
        // realigns it with the LiveData.
        mPaused = !mPaused;
        mPlayPauseButton.initUI(context.getString(mPaused ? R.string.label_play : R.string.label_pause), Color.WHITE, null);
    }

    /**
     * Forgets the sound shown.
     */
    public void resetData() {
        // The guard covers a view whose initUI never ran.
        if (mTitleView != null) {
            mTitleView.getTitleView().setText("");
        }
        // The next attachment reads the paused state again from the player.
        mPaused = false;
    }
}
