/*
 * Plays one video URL from the launching intent full screen, either in the exo player view or in
 * the video view, and lets it move into a picture-in-picture window. onCreate picks the visible
 * player from the "exoplayer_enabled" extra, wires the PiP button, and watches the shared video
 * state in GBPiPVideoManager so the single PiP action flips between Pause and Play. Tapping that
 * action sends a "media_control" broadcast whose "control_type" extra is 1 for play or 2 for
 * pause. A receiver registered only while in PiP turns it back into a PiP action on the manager.
 * Start and stop also keep the app-wide foreground counter and stats tracking in step.
 */
package com.obvizo.v2.core.common.activities;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.util.Rational;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.views.videoplayers.GBPiPVideoManager;
import com.obvizo.v2.core.common.views.videoplayers.gbexoplayer.GBExoPlayer;
import com.obvizo.v2.core.common.views.videoplayers.gbvideoview.GBVideoPlayer;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;

import java.util.ArrayList;
import java.util.Set;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Only one of the two player views is visible at a time; mUseExoPlayer, read once in onCreate,
     * decides which one every later lifecycle method drives.
     */
    private GBVideoPlayer mVideoView;
    private GBExoPlayer mExoPlayer;
    private boolean mUseExoPlayer;
    /**
     * Set to true only when the activity leaves PiP mode and back to false when it enters it;
     * onBackPressed reads it to pick the task-switching path.
     */
    private boolean mWasInPiPMode = false;
    /**
     * Created only when PiP is available, so every use below sits behind the same isPiPAvailable
     * check. It keeps the last actions set, so entering PiP reuses the current Play or Pause
     * button.
     */
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GBPiPVideoManager.INSTANCE.setActivityInPiP(this);
        setContentView(R.layout.video_player_activity);

        // Keeps the display awake for as long as this window is visible during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mVideoView = findViewById(R.id.video_player);
        mExoPlayer = findViewById(R.id.video_exoplayer);

        mUseExoPlayer = getIntent().getBooleanExtra("exoplayer_enabled", false);

        if (mUseExoPlayer) {
            mExoPlayer.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
        } else {
            mVideoView.setVisibility(View.VISIBLE);
            mExoPlayer.setVisibility(View.GONE);
            // The video view is initialized once here, while the exo player is initialized in
            // onStart and onResume so it can be rebuilt after a stop.
            mVideoView.initializePlayer(getIntent().getStringExtra("player_url"));
        }

        if (GBPiPVideoManager.INSTANCE.isPiPAvailable()) {
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            if (mUseExoPlayer) {
                mExoPlayer.getPiPButton().setOnClickListener(getPipClickListener());
            } else {
                mVideoView.getPiPButton().setOnClickListener(getPipClickListener());
            }

            // The observer is tied to this activity's lifecycle, so LiveData drops it when the
            // activity is destroyed. Request codes 2 and 1 keep the pause and play PendingIntents
            // distinct, and the control types match the receiver's switch cases.
            GBPiPVideoManager.INSTANCE.getVideoStateLiveData().observe(VideoPlayerActivity.this, new Observer<GBPiPVideoManager.VideoState>() {
                @Override
                public void onChanged(@Nullable GBPiPVideoManager.VideoState videoState) {
                    if (videoState == GBPiPVideoManager.VideoState.VIDEO_PLAYING) {
                        updatePictureInPictureActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
                    } else if (videoState == GBPiPVideoManager.VideoState.VIDEO_PAUSE || videoState == GBPiPVideoManager.VideoState.VIDEO_ENDED) {
                        updatePictureInPictureActions(R.drawable.exo_icon_play, "Play", 1, 1);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        // Paired with decrementCounter in onStop; when the count drops back to 0 no tracked screen
        // is started and stats tracking is stopped.
        GBApplication.incrementCounter();
        // Start StatsManager
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);

        if (mUseExoPlayer) {
            // Runs on every start, including a return after onStop, with "is_live" defaulting to
            // false when the extra is absent.
            mExoPlayer.initializePlayer(getIntent().getStringExtra("player_url"), getIntent().getBooleanExtra("is_live", false));
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageView("PlayerVideo");
        StatsManager.getInstance().trackEvent("video_player_view", "Did Appear", "/");

        FacebookManager.getInstance().activateInstallTracker(this);
        // Rebuilds the exo player only when it has no underlying player; a start immediately
        // before this has normally created one already.
        if (mUseExoPlayer && mExoPlayer.getExoPlayer() == null) {
            mExoPlayer.initializePlayer(getIntent().getStringExtra("player_url"), getIntent().getBooleanExtra("is_live", false));
        }
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            // Stop StatsManager
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        if (GBPiPVideoManager.INSTANCE.isPiPAvailable() && isInPictureInPictureMode()) {
            // Stays in PiP background (sound), need to stop activity video control
            finish();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When playing in PiP mode, back button should only switch back the app into
        // the main application
        if (GBPiPVideoManager.INSTANCE.isPiPAvailable() && mWasInPiPMode) {
            // Come back to the main activity
            ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Brings forward the task whose base intent has the launcher category, then closes the
            // player. When no task matches, the player is simply closed.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                // A task's base intent may carry no categories at all, which is why the null check
                // comes before contains.
                Intent baseIntent = task.getTaskInfo().baseIntent;
                Set<String> categories = baseIntent.getCategories();
                if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    task.moveToFront();
                    super.onBackPressed();
                    return;
                }
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private View.OnClickListener getPipClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterPiP();
            }
        };
    }

    /**
     * Records ENTER_VIDEO_PIP on the manager before the window switches, then enters PiP at a 16:9
     * aspect ratio with whatever actions the builder already holds. When PiP is unavailable,
     * nothing happens.
     */
    public void onEnterPiP() {
        if (GBPiPVideoManager.INSTANCE.isPiPAvailable()) {
            GBPiPVideoManager.INSTANCE.setPiPAction(GBPiPVideoManager.PiPAction.ENTER_VIDEO_PIP);
            Rational ratio = new Rational(16, 9);
            mPictureInPictureParamsBuilder
                    .setAspectRatio(ratio)
                    .build();
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }
    }

    /**
     * You should call this method when the PiP state changes in order to update the action items.
     * For example, if the user pauses the video playback, call this method to replace the “Pause”
     * action item with a “Play” action item.
     */
    public void updatePictureInPictureActions(
            @DrawableRes int iconId,
            String title,
            int controlType,
            int requestCode) {
        // Replaces the whole action list with one action each time, so the window never shows Play
        // and Pause together. The check also guards the builder, which is null when PiP is
        // unavailable.
        if (GBPiPVideoManager.INSTANCE.isPiPAvailable()) {
            final ArrayList<RemoteAction> actions = new ArrayList<>();

            final PendingIntent intent = PendingIntent.getBroadcast(
                    this,
                    requestCode,
                    new Intent("media_control").putExtra("control_type", controlType),
                    IntentUtils.getPendingIntentFlags(0));
            final Icon icon = Icon.createWithResource(this, iconId);
            actions.add(new RemoteAction(icon, title, title, intent));

            mPictureInPictureParamsBuilder.setActions(actions);

            setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // The receiver exists only while the PiP window is shown; it is created and registered on
        // entry and unregistered and cleared on exit.
        if (isInPictureInPictureMode) {
            mWasInPiPMode = false;
            // Register for PiP custom button actions
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"media_control".equals(intent.getAction())) {
                        return;
                    }

                    // This is where we are called back from Picture-in-Picture action
                    // items.
                    final int controlType = intent.getIntExtra("control_type", 0);
                    switch (controlType) {
                        case 1: // play
                            GBPiPVideoManager.INSTANCE.setPiPAction(GBPiPVideoManager.PiPAction.PLAY_VIDEO_PIP);
                            break;
                        case 2:
                            GBPiPVideoManager.INSTANCE.setPiPAction(GBPiPVideoManager.PiPAction.PAUSE_VIDEO_PIP);
                            break;
                    }
                }
            };
            registerReceiver(mReceiver, new IntentFilter("media_control"));
        } else {
            // We are out of PiP mode
            mWasInPiPMode = true;
            // Unregister a broadcast receiver handling Picture-in-Picture actions
            unregisterReceiver(mReceiver);
            mReceiver = null;
            // Tells the manager PiP has ended after the receiver is gone, so no late action
            // broadcast is handled.
            GBPiPVideoManager.INSTANCE.setPiPAction(GBPiPVideoManager.PiPAction.EXIT_VIDEO_PIP);
        }
    }

}
