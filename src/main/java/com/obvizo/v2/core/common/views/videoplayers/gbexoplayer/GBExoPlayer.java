/*
 * Plays a video through ExoPlayer on a surface that fills the view and reports playing, paused and
 * ended states to the shared picture-in-picture manager. The manager sends play and pause actions
 * back through the listener set here. A tap does nothing until initializePlayer has run. A new
 * call replaces the previous player, and leaving the window releases it.
 */
package com.obvizo.v2.core.common.views.videoplayers.gbexoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.obvizo.v2.core.common.views.videoplayers.GBPiPVideoManager;

import kotlin.Unit;

/**
 * Video player drawn by ExoPlayer: the video fills the view; a tap plays or pauses it, and the
 * picture-in-picture button shows at the top corner.
 */
public class GBExoPlayer extends FrameLayout {

    private final SurfaceView mSurfaceView;
    private final TextView mPiPButton;
    /**
     * Null until initializePlayer and again after releasePlayer. The tap handler and the PiP
     * action listener both check for null.
     */
    private ExoPlayer mExoPlayer;

    public GBExoPlayer(Context context) {
        this(context, null);
    }

    public GBExoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPiPButton = PiPButton.create(context);
        // Added after the surface, so the FrameLayout draws the button above the video. No click
        // listener is set on it here; getPiPButton exposes it.
        addView(mPiPButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExoPlayer != null) {
                    // Toggles playWhenReady rather than calling play or pause. When it becomes
                    // true, playback resumes as soon as enough is buffered.
                    mExoPlayer.setPlayWhenReady(!mExoPlayer.getPlayWhenReady());
                }
            }
        });
    }

    public View getPiPButton() {
        return mPiPButton;
    }

    /**
     * @return the player of the video, null before {@link #initializePlayer} and once released
     */
    public ExoPlayer getExoPlayer() {
        return mExoPlayer;
    }

    /**
     * Releases the player of any video before, then plays the video at the address.
     *
     * @param isLive true for a live stream, which has no end
     */
    public void initializePlayer(String url, boolean isLive) {
        // Releases any earlier player, together with its listener, so only one player decodes and
        // reports states at a time.
        releasePlayer();
        mExoPlayer = new ExoPlayer.Builder(getContext()).build();
        mExoPlayer.setVideoSurfaceView(mSurfaceView);
        mExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // When a non-live video ends, isPlaying turns false. Returning here keeps
                // VIDEO_PAUSE from overwriting the VIDEO_ENDED that onPlaybackStateChanged sets.
                if (!isPlaying && !isLive && mExoPlayer != null && mExoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    return;
                }
                GBPiPVideoManager.INSTANCE.setVideoState(isPlaying ? GBPiPVideoManager.VideoState.VIDEO_PLAYING : GBPiPVideoManager.VideoState.VIDEO_PAUSE);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // A live stream never reports VIDEO_ENDED to the manager.
                if (playbackState == Player.STATE_ENDED && !isLive) {
                    GBPiPVideoManager.INSTANCE.setVideoState(GBPiPVideoManager.VideoState.VIDEO_ENDED);
                }
            }
        });
        mExoPlayer.setMediaItem(MediaItem.fromUri(url));
        // Set before prepare, so the video starts by itself once it is ready.
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.prepare();
        // The manager is a singleton that keeps the listener. The weak reference lets this view be
        // collected. Each call replaces the listener, so only the last initialized player receives
        // actions.
        final WeakReference<GBExoPlayer> viewRef = new WeakReference<>(this);
        GBPiPVideoManager.INSTANCE.setPipActionListener(action -> {
            GBExoPlayer view = viewRef.get();
            // Reads the field when the action arrives, so actions after a release are ignored, as
            // are ENTER and EXIT.
            ExoPlayer player = view != null ? view.mExoPlayer : null;
            if (player != null && action == GBPiPVideoManager.PiPAction.PLAY_VIDEO_PIP) {
                player.play();
            } else if (player != null && action == GBPiPVideoManager.PiPAction.PAUSE_VIDEO_PIP) {
                player.pause();
            }
            // The listener is a Kotlin function returning Unit, so a Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    private void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        super.onDetachedFromWindow();
    }
}
