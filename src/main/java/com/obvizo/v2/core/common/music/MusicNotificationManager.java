/*
 * Builds and maintains the media-style notification for the music service and keeps it in step
 * with the service's media session. startNotification reads the current metadata and playback
 * state through a MediaControllerCompat, builds the notification, registers a controller callback
 * and this receiver for the button broadcasts, then puts the service in the foreground. The
 * callback rebuilds and reposts the notification whenever playback state or metadata changes, and
 * re-reads the session token when the session is destroyed. Button taps come back as
 * package-scoped broadcasts that onReceive maps to transport controls. createNotification stores
 * the section id, playlist id and live-stream flag taken from the metadata, and startNotification
 * and onReceive read these fields afterwards.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * The same id is used by notify, cancel and startForeground, so each rebuild replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 103;
    /**
     * All five button broadcasts share this request code; their intents have different actions, so
     * each still gets its own PendingIntent.
     */
    private static final int REQUEST_CODE = 100;

    private static final String ACTION_PAUSE = "com.obvizo.mygbcommerce.pause";
    private static final String ACTION_PLAY = "com.obvizo.mygbcommerce.play";
    private static final String ACTION_STOP = "com.obvizo.mygbcommerce.stop";
    private static final String ACTION_PREV = "com.obvizo.mygbcommerce.prev";
    private static final String ACTION_NEXT = "com.obvizo.mygbcommerce.next";
    /**
     * Sent to the session as a custom action, not as a broadcast, so it is not added to the
     * receiver's filter.
     */
    private static final String ACTION_RESET = "ACTION_RESET";

    private static final String CHANNEL_ID_DEFAULT = "media_channel";
    private static final String CHANNEL_NAME_DEFAULT = "gb_media_channel";

    private final int mNotificationColor;

    private NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    /**
     * Registered on the controller only while the notification is displayed, and moved to the new
     * controller when the session token changes.
     */
    private final MediaControllerCompat.Callback mCb=new MediaControllerCompat.Callback(){

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // The field must be set before createNotification, which reads mPlaybackState
                    // rather than the argument.
                    mPlaybackState = state;
                    if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                            state.getState() == PlaybackStateCompat.STATE_NONE) {
                        // The service leaves the foreground with false, and the notification is
                        // still reposted below so its buttons match the stopped state.
                        mMusicService.stopForegroundForMusicService(false);
                    }
                    Notification notification = createNotification();
                    if (notification != null) {
                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    mMetadata = metadata;
                    Notification notification = createNotification();
                    if (notification != null) {
                        // Metadata changes repost the notification.
                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }

                @Override
                public void onSessionDestroyed() {
                    // A destroyed session may be replaced by the service; updateSessionToken
                    // rebuilds the controller only if the token differs from the stored one.
                    super.onSessionDestroyed();
                    try {
                        updateSessionToken();
                    } catch (RemoteException e) {}
                }
            };

    private MusicService mMusicService;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private boolean mNotificationDisplayed=false;
    private boolean mIsLiveStream;
    private String mSectionId;
    private String mPlaylistId;

    /**
     * updateSessionToken runs first so mController exists before startNotification reads from it;
     * mNotificationDisplayed is still false here, so the callback is not registered yet.
     */
    public MusicNotificationManager(MusicService service)
            throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager=NotificationManagerCompat.from(mMusicService);

        // Setting the package limits each broadcast to this app, which is where onReceive picks it
        // up.
        String pkg=mMusicService.getPackageName();
        int pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        pendingFlags = IntentUtils.getPendingIntentFlags(pendingFlags);
        mPauseIntent=PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), pendingFlags);
        mPlayIntent=PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), pendingFlags);
        mStopIntent=PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), pendingFlags);
        mPreviousIntent=PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), pendingFlags);
        mNextIntent=PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), pendingFlags);

        // Clears any notification this app still has posted before a new one is built.
        mNotificationManager.cancelAll();
    }

    public void startNotification(String sectionId, String playlistId) {
        if (sectionId == null || playlistId == null) {
            return;
        }
        
         // A section whose settings disable the notification player gets no notification and no
         // receiver registration.
         if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) {
            return;
        }

        // Fresh values are read from the controller because the callback may not have been
        // registered to keep these fields current.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        Notification notification = createNotification();

        // createNotification has just set mPlaylistId from the metadata, so this compares the
        // argument with the playing metadata's playlist. Example: already displayed, argument "A"
        // and metadata "A" skips registration; metadata "B" registers again.
        if (!mNotificationDisplayed || !playlistId.equals(mPlaylistId)) {

            if (null != notification) {
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // mIsLiveStream was set by createNotification above, so live sections listen for
                // stop and other sections listen for pause, matching the button addPlayPauseAction
                // offers.
                filter.addAction(mIsLiveStream ? ACTION_STOP : ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                mMusicService.registerReceiver(this, filter);
            }
        }

        if (null != notification) {
            mNotificationDisplayed = true;
            mMusicService.startForegroundForMusicService(NOTIFICATION_ID, notification);
        }
    }

    
    /**
     * Runs on every notification build on Android O and later; creating a channel whose id already
     * exists does not add a second channel.
     */
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) (GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
        
        manager.createNotificationChannel(notificationChannel);

        return channelId;
    }
    
    /**
     * Only acts while displayed, so a second call does nothing; an IllegalArgumentException from
     * cancel or unregisterReceiver is caught so the flag stays cleared.
     */
    public void stopNotification() {
        if (mNotificationDisplayed) {
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {}
        }
    }
    
    /**
     * Changes the displayed flag without registering anything; the flag decides whether
     * updateSessionToken re-registers the callback and whether setNotificationPlaybackState keeps
     * the service in the foreground.
     */
    public void setStarted(boolean started) {
        mNotificationDisplayed = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored, and actions not listed below fall through the
        // switch unhandled.
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_STOP:
                // mSectionId comes from the last createNotification; the section setting chooses
                // between the reset custom action and a plain stop.
                boolean shouldReset = Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId);
                if (shouldReset) {
                    mTransportControls.sendCustomAction(ACTION_RESET, null);
                } else {
                    mTransportControls.stop();
                }
                break;
            case ACTION_PLAY:
                // Play restarts from the media id of the current metadata rather than resuming.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken =mMusicService.getSessionToken();
        // Changes when the token goes from null to non-null, or from non-null to a different value
        // or null. Example: stored T1 and fresh T2 rebuilds the controller, while stored T1 and
        // fresh T1 keeps it.
        if (mSessionToken==null && freshToken!=null ||
                mSessionToken!=null && !mSessionToken.equals(freshToken)) {
            if (mController!=null) {
                // The callback is moved off the old controller before it is replaced, so updates
                // from the old session stop.
                mController.unregisterCallback(mCb);
            }
            mSessionToken=freshToken;
            if (mSessionToken!=null) {
                mController=new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls=mController.getTransportControls();
                // The callback is attached to the new controller only if the notification is
                // showing, which matches what startNotification and stopNotification expect.
                if (mNotificationDisplayed) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Tapping the notification opens the splash screen with the deep link as its data;
     * FLAG_UPDATE_CURRENT makes the existing PendingIntent carry the latest link.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        pendingFlag = IntentUtils.getPendingIntentFlags(pendingFlag);
        return PendingIntent.getActivity(mMusicService, REQUEST_CODE, openUI, pendingFlag);
    }

    private String createInternalLink(MediaDescriptionCompat description) {
        String sectionId = description.getMediaId();

        String itemId = mMetadata.getString("__UNFORMATTED_ID__");

        String link = "";

        // The link stays empty unless both the media id and the unformatted item id are present.
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)) {
            link = String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        }

        return link;
    }

    private Notification createNotification() {
        // Returns null until both metadata and playback state are known; every caller checks for
        // null before posting.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a missing section id into "null" before the settings lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        String CHANNEL_ID = CHANNEL_ID_DEFAULT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           CHANNEL_ID = createNotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_NAME_DEFAULT);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mMusicService, CHANNEL_ID);

        // Index of the play/pause button among the actions, used for the compact view: 0 when
        // there is no previous button, 1 when previous is added first.
        int playPauseButtonPosition = 0;

        MediaDescriptionCompat description = mMetadata.getDescription();

        Bitmap art = null;
        String artUrl = mMetadata.getString("__LARGE_THUMBNAIL__");

        // A cached large image is used when the URL is set; a URL with no cached image falls back
        // to the audiotrack icon, and no URL at all uses the app icon.
        if(artUrl != null && !artUrl.isEmpty()) {
            AlbumArtCache cache = AlbumArtCache.getInstance();
            art = cache.getBigImage(artUrl);
            if (art == null) {
                art= BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        }else{
            art= BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Previous and next buttons appear only when the playback state advertises the matching
        // action bits.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(notificationBuilder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        notificationBuilder.setColorized(true);
        
        MediaStyle mediaStyle = new MediaStyle();

        // The compact view shows only the play/pause button, and the cancel button sends the
        // media-button broadcast from createActionIntent.
        notificationBuilder.setStyle(mediaStyle
                .setShowActionsInCompactView(
                        new int[] {playPauseButtonPosition})
                .setMediaSession(mSessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent())

        ).setColor(mNotificationColor)
        .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setContentIntent(createContentIntent(description))
        .setContentTitle(description.getTitle())
        .setContentText(description.getSubtitle())

        .setLargeIcon(art);

        // Live streams get no chronometer, since they have no track position to show.
        if (!mIsLiveStream) {
            notificationBuilder.setUsesChronometer(true);
        }

        setNotificationPlaybackState(notificationBuilder);
        return notificationBuilder.build();
    }

    /**
     * Builds a media-button broadcast for this package carrying a key-down event with key code 0,
     * used as the cancel button intent.
     */
    private PendingIntent createActionIntent(){
        Intent intent =
                new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, 0));
        int pendingFlag = 0;
        pendingFlag = IntentUtils.getPendingIntentFlags(pendingFlag);
        return PendingIntent.getBroadcast(mMusicService, 0, intent, pendingFlag);
    }

    /**
     * While playing, live streams show stop and other content shows pause; in any other state the
     * button is play.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // Without a state, or when not displayed, the service leaves the foreground with false and
        // the builder keeps its earlier settings.
        if (mPlaybackState == null || !mNotificationDisplayed) {
            mMusicService.stopForegroundForMusicService(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Setting when to now minus the position makes the chronometer show elapsed time.
            // Example: position 30000 ms gives when = now − 30000, so it reads 0:30.
            builder
                    .setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
            
        } else {
            // Paused or stopped notifications show no time and no running chronometer.
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Ongoing only while playing, so the user can swipe the notification away once playback is
        // paused or stopped.
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
