/*
 * Sounds start from intents sent by GBSoundPlayerManager. A play intent loads the manager's
 * current sound, and a toggle intent goes through the session's transport controls, so it runs the
 * same callbacks as the notification and system controls. The playlist and current index live in
 * the manager; this service owns only the MediaPlayer, its prepared flag and the session. Each
 * state change goes through playbackChanged, which updates both the session and the manager's
 * LiveData. onCreate builds the session before any command arrives, and onStartCommand and the
 * callbacks need it.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.content.GBSound;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the sounds of {@link GBSoundPlayerManager}'s playlist in the background, one after the
 * other, through a media session that the media notification ({@link MusicNotificationManager})
 * and the system's controls drive.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Used both as the media session's tag and as the log tag.
     */
    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * These must match the actions that GBSoundPlayerManager puts on its intents, or
     * onStartCommand ignores them.
     */
    public static final String ACTION_PLAY_PLAYLIST = "com.obvizo.mygbcommerce.PLAY_PLAYLIST";
    public static final String ACTION_TOGGLE = "com.obvizo.mygbcommerce.TOGGLE";
    /**
     * Sent to the session as a custom action, not as an intent, so only onCustomAction reads it.
     */
    private static final String ACTION_RESET = "ACTION_RESET";

    /**
     * mPlayer is null while no sound is loaded; mPrepared is true only between the player's
     * prepared callback and releasePlayer, so onPlay never starts a player that is still
     * preparing.
     */
    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private MusicNotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // With a player still preparing, nothing happens here and the prepared listener
                // starts it. With no player at all, the current sound is loaded from the start.
                if (mPlayer != null) {
                    if (mPrepared) {
                        mPlayer.start();
                        playbackChanged(PlaybackStateCompat.STATE_PLAYING);
                    }
                } else {
                    playCurrent();
                }
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // The media id is ignored: it plays the manager's current sound.
                onPlay();
            }

            @Override
            public void onPause() {
                // Only a playing player is paused, but the paused state is reported even when
                // there is no player.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                playbackChanged(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop() {
                stopPlaying();
            }

            @Override
            public void onSkipToNext() {
                // skipTo ignores indexes outside the playlist, so skipping past either end does
                // nothing.
                skipTo(GBSoundPlayerManager.INSTANCE.getCurrentIndex() + 1);
            }

            @Override
            public void onSkipToPrevious() {
                skipTo(GBSoundPlayerManager.INSTANCE.getCurrentIndex() - 1);
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                // Only the player is released, not the session or the notification, so the next
                // onPlay finds no player and loads the current sound afresh through playCurrent.
                if (ACTION_RESET.equals(action)) {
                    // A live stream stopped without buffering: it starts again from now
                    releasePlayer();
                    playbackChanged(PlaybackStateCompat.STATE_STOPPED);
                }
            }
        });
        // Publishing the token lets media browser clients connect to this session.
        setSessionToken(mSession.getSessionToken());
        try {
            // When this throws, the service plays without a notification, and every later use
            // checks for null.
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            GBLog.e(TAG, "no media notification", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY_PLAYLIST.equals(intent.getAction())) {
            playCurrent();
        } else if (intent != null && ACTION_TOGGLE.equals(intent.getAction())) {
            // Going through the transport controls runs the session callbacks, which also report
            // the new state.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mSession.getController().getTransportControls().pause();
            } else {
                mSession.getController().getTransportControls().play();
            }
        }
        // A killed service is not restarted; the in-memory playlist would be gone anyway.
        return START_NOT_STICKY;
    }

    private void skipTo(int index) {
        // With 3 sounds, skipTo(3) and skipTo(-1) are ignored, while skipTo(2) plays the last one.
        if (index >= 0 && index < GBSoundPlayerManager.INSTANCE.getPlaylist().size()) {
            GBSoundPlayerManager.INSTANCE.setCurrentIndex(index);
            playCurrent();
        }
    }

    private void playCurrent() {
        // null when the playlist is empty or the index is out of range, since the manager uses
        // getOrNull; the service then stops.
        GBSound sound = GBSoundPlayerManager.INSTANCE.getCurrentSound();
        // Releasing first keeps at most one MediaPlayer alive at a time.
        releasePlayer();
        if (sound == null) {
            stopPlaying();
            return;
        }
        mSession.setActive(true);
        mSession.setMetadata(metadata(sound));
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        // At the end of each sound, the next one plays, or the service stops after the last.
        mPlayer.setOnCompletionListener(mp -> skipToNextOrStop());
        try {
            mPlayer.setDataSource(sound.getSoundUrl());
            // The listener is set before prepareAsync, so the prepared callback cannot be missed.
            mPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                mp.start();
                playbackChanged(PlaybackStateCompat.STATE_PLAYING);
            });
            mPlayer.prepareAsync();
            // Reported as buffering, at position 0, until the prepared callback reports playing.
            playbackChanged(PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException | IllegalArgumentException e) {
            GBLog.e(TAG, "sound not played: " + sound.getSoundUrl(), e);
            stopPlaying();
            return;
        }
        if (mNotificationManager != null) {
            // The notification is restarted for each sound, with the section and the playlist id.
            mNotificationManager.startNotification(GBSoundPlayerManager.INSTANCE.getPlaylistSectionId(), playlistId());
        }
    }

    private void skipToNextOrStop() {
        // With 3 sounds at index 2, 2 + 1 < 3 is false, so it stops.
        if (GBSoundPlayerManager.INSTANCE.getCurrentIndex() + 1 < GBSoundPlayerManager.INSTANCE.getPlaylist().size()) {
            skipTo(GBSoundPlayerManager.INSTANCE.getCurrentIndex() + 1);
        } else {
            stopPlaying();
        }
    }

    /**
     * The player is released before the stopped state is reported, so its position reads 0.
     */
    private void stopPlaying() {
        releasePlayer();
        playbackChanged(PlaybackStateCompat.STATE_STOPPED);
        if (mNotificationManager != null) {
            mNotificationManager.stopNotification();
        }
        stopSelf();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // Resetting the flag here makes a new player wait for its own prepared callback.
            mPrepared = false;
        }
    }

    private String playlistId() {
        // Example: section "news" with 4 sounds gives "news/4".
        return GBSoundPlayerManager.INSTANCE.getPlaylistSectionId() + "/" + GBSoundPlayerManager.INSTANCE.getPlaylist().size();
    }

    private MediaMetadataCompat metadata(GBSound sound) {
        // The section id is both the media id and the section key; the unformatted id is the
        // sound's own id.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, GBSoundPlayerManager.INSTANCE.getPlaylistSectionId())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, sound.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, sound.getAuthor())
                .putString("__SECTION_ID__", GBSoundPlayerManager.INSTANCE.getPlaylistSectionId())
                .putString("__PLAYLIST_ID__", playlistId())
                .putString("__LARGE_THUMBNAIL__", sound.getThumbnail())
                .putString("__UNFORMATTED_ID__", sound.getId())
                .build();
    }

    private void playbackChanged(int state) {
        // Example with 3 sounds: index 0 adds only skip to next, index 1 adds both skips, index 2
        // adds only skip to previous.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        if (GBSoundPlayerManager.INSTANCE.getCurrentIndex() > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (GBSoundPlayerManager.INSTANCE.getCurrentIndex() + 1 < GBSoundPlayerManager.INSTANCE.getPlaylist().size()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // The position is not read while buffering, because the player is not prepared yet.
        long position = mPlayer != null && state != PlaybackStateCompat.STATE_BUFFERING ? mPlayer.getCurrentPosition() : 0;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions).setState(state, position, 1f).build());
        // Buffering and playing both map to PLAYING for the manager's observers.
        GBSoundPlayerManager.INSTANCE.setStatus(state == PlaybackStateCompat.STATE_STOPPED ? PlayerStatus.STOPPED
                : state == PlaybackStateCompat.STATE_PAUSED ? PlayerStatus.PAUSED : PlayerStatus.PLAYING);
    }

    /**
     * These expose the service's foreground calls to code holding the service.
     */
    public void startForegroundForMusicService(int id, Notification notification) {
        startForeground(id, notification);
    }

    public void stopForegroundForMusicService(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package can browse; other packages get a null root, which refuses
        // their connection.
        return clientPackageName.equals(getPackageName()) ? new BrowserRoot("root", null) : null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable items are offered.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        // The player is released before the session that reports its state.
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }
}
