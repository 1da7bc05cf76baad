/*
 * Robolectric tests that start VideoPlayerActivity with a video address and a flag choosing
 * between two players: the GBExoPlayer view or the GBVideoPlayer built on a VideoView. Each test
 * checks that only the chosen player is visible, that it received the address, and that it is
 * playing. The second test also sends the "media_control" broadcasts used in picture-in-picture
 * mode and checks that they pause and resume the VideoView.
 */
package com.obvizo.v2.core.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.videoplayers.gbexoplayer.GBExoPlayer;
import com.obvizo.v2.core.common.views.videoplayers.gbvideoview.GBVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * No server is started in this class; the address is only compared with what each player was
     * handed.
     */
    private static final String VIDEO = "http://127.0.0.1:8790/apps/gardencorner/videos/compost.mp4";

    private static VideoPlayerActivity start(boolean exoPlayer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("player_url", VIDEO)
                .putExtra("exoplayer_enabled", exoPlayer);
        // setup() takes the activity through its creation and resume, so the chosen player has
        // been given the address before the checks.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void theExoPlayerIsHandedTheVideoAddressAndTheOtherPlayerHides() {
        VideoPlayerActivity player = start(true);
        GBExoPlayer exoPlayer = player.findViewById(R.id.video_exoplayer);
        assertEquals(View.VISIBLE, exoPlayer.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_player).getVisibility());
        assertEquals(VIDEO, exoPlayer.getExoPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(exoPlayer.getExoPlayer().getPlayWhenReady());
    }

    @Test
    public void withoutExoPlayerTheVideoViewPlaysTheAddressAndPictureInPictureActionsPauseAndPlayIt() {
        // Declared before the activity starts, so the feature is already reported when the
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        VideoPlayerActivity player = start(false);
        GBVideoPlayer videoPlayer = player.findViewById(R.id.video_player);
        assertEquals(View.GONE, player.findViewById(R.id.video_exoplayer).getVisibility());
        // The VideoView is the first child of GBVideoPlayer.
        VideoView videoView = (VideoView) videoPlayer.getChildAt(0);
        assertEquals(VIDEO, shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());

        // Picture-in-picture mode is entered first. A control_type of 2 then pauses and 1 resumes,
        // with the looper idled after each send so the broadcast receiver runs.
        player.onPictureInPictureModeChanged(true, new Configuration());
        player.sendBroadcast(new Intent("media_control").putExtra("control_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(videoView.isPlaying());
        player.sendBroadcast(new Intent("media_control").putExtra("control_type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoView.isPlaying());
    }
}
