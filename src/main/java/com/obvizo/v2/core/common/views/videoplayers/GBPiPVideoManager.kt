package com.obvizo.v2.core.common.views.videoplayers

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

/**
 * Links the video player screen in picture-in-picture with its player: the player reports the
 * state of the video, the screen the actions of the picture-in-picture window.
 */
object GBPiPVideoManager {

    enum class VideoState { VIDEO_PLAYING, VIDEO_PAUSE, VIDEO_ENDED }

    enum class PiPAction { ENTER_VIDEO_PIP, EXIT_VIDEO_PIP, PLAY_VIDEO_PIP, PAUSE_VIDEO_PIP }

    private var activityInPiP: WeakReference<Activity>? = null
    private val videoStateLiveData = MutableLiveData<VideoState>()

    /**
     * The player that carries out the actions, set by the player being shown.
     */
    var pipActionListener: ((PiPAction) -> Unit)? = null

    fun setActivityInPiP(activity: Activity) {
        activityInPiP = WeakReference(activity)
    }

    /**
     * True when the device shows picture-in-picture windows (Android 8 and later, with the
     * feature).
     */
    fun isPiPAvailable(): Boolean {
        val activity = activityInPiP?.get() ?: return false
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    fun getVideoStateLiveData(): LiveData<VideoState> {
        return videoStateLiveData
    }

    fun setVideoState(state: VideoState) {
        videoStateLiveData.value = state
    }

    fun setPiPAction(action: PiPAction) {
        pipActionListener?.invoke(action)
    }
}
