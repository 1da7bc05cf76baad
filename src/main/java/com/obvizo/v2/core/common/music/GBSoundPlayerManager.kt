package com.obvizo.v2.core.common.music

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.core.data.models.content.GBSound

/**
 * The sounds the player plays and its state. The playing is done by {@link MusicService}, which
 * this starts and which reports its state here.
 */
object GBSoundPlayerManager {

    private val playerState = MutableLiveData<PlayerState>()

    val playerStateLiveData: LiveData<PlayerState>
        get() = playerState

    /** The sounds being played, in their order */
    var playlist: List<GBSound> = emptyList()
        private set
    var playlistSectionId: String? = null
        private set
    var currentIndex = 0
        set

    val currentSound: GBSound?
        get() = playlist.getOrNull(currentIndex)

    /**
     * Plays the sound at the index of the list, then the next ones.
     */
    fun play(context: Context, sounds: List<GBSound>, index: Int, sectionId: String?) {
        playlist = ArrayList(sounds)
        playlistSectionId = sectionId
        currentIndex = index
        context.startService(Intent(context, MusicService::class.java).setAction(MusicService.ACTION_PLAY_PLAYLIST))
    }

    /**
     * Pauses the sound playing, or plays the one paused.
     */
    fun togglePlayPause(context: Context) {
        context.startService(Intent(context, MusicService::class.java).setAction(MusicService.ACTION_TOGGLE))
    }

    fun setStatus(status: PlayerStatus) {
        playerState.value = PlayerState(status, playlistSectionId)
    }
}
