/*
 * Plays a video through the system VideoView and reports playing, paused and ended states to the
 * shared picture-in-picture manager. It takes play and pause actions back from that manager.
 * Unlike the ExoPlayer version, its own play and pause methods report the playing and paused
 * states, rather than player callbacks.
 */
package com.obvizo.v2.core.common.views.videoplayers.gbvideoview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

import com.obvizo.v2.core.common.views.videoplayers.GBPiPVideoManager;
import com.obvizo.v2.core.common.views.videoplayers.gbexoplayer.PiPButton;

import kotlin.Unit;

/**
 * Video player drawn by the system's VideoView: a tap plays or pauses the video, and the
 * picture-in-picture button shows at the top corner.
 */
public class GBVideoPlayer extends FrameLayout {

    private final VideoView mVideoView;
    private final TextView mPiPButton;

    public GBVideoPlayer(Context context) {
        this(context, null);
    }

    public GBVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPiPButton = PiPButton.create(context);
        addView(mPiPButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action from whether the VideoView is playing right now. A tap on a
                // finished video therefore starts it again.
                if (mVideoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    public View getPiPButton() {
        return mPiPButton;
    }

    /**
     * Plays the video at the address.
     */
    public void initializePlayer(String url) {
        // Completion is the only state reported from a player callback.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                GBPiPVideoManager.INSTANCE.setVideoState(GBPiPVideoManager.VideoState.VIDEO_ENDED);
            }
        });
        mVideoView.setVideoURI(url != null ? Uri.parse(url) : null);
        // The manager keeps the listener as a singleton. The weak reference lets this view be
        // collected, and each call replaces the listener set by any other player.
        final WeakReference<GBVideoPlayer> viewRef = new WeakReference<>(this);
        GBPiPVideoManager.INSTANCE.setPipActionListener(action -> {
            GBVideoPlayer view = viewRef.get();
            if (view != null && action == GBPiPVideoManager.PiPAction.PLAY_VIDEO_PIP) {
                // Goes through play and pause, so each action also updates the state seen by the
                // manager.
                view.play();
            } else if (view != null && action == GBPiPVideoManager.PiPAction.PAUSE_VIDEO_PIP) {
                view.pause();
            }
            return Unit.INSTANCE;
        });
        // VideoView accepts start before the video is prepared and begins playing once it is
        // ready.
        play();
    }

    /**
     * The state is reported as soon as start is requested, not when frames first show.
     */
    private void play() {
        mVideoView.start();
        GBPiPVideoManager.INSTANCE.setVideoState(GBPiPVideoManager.VideoState.VIDEO_PLAYING);
    }

    private void pause() {
        mVideoView.pause();
        GBPiPVideoManager.INSTANCE.setVideoState(GBPiPVideoManager.VideoState.VIDEO_PAUSE);
    }
}
