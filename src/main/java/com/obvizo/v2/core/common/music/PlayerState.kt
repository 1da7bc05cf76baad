package com.obvizo.v2.core.common.music

/**
 * What the sound player is doing.
 */
enum class PlayerStatus { PLAYING, PAUSED, STOPPED }

/**
 * State of the sound player: what it does, for the sounds of which section.
 */
data class PlayerState(val status: PlayerStatus, val sectionId: String?)

/**
 * Whether a mini player view is the one shown, or one kept aside for the next screen.
 */
enum class ViewState { VISIBLE, STANDBY }

/**
 * A mini player view and whether it is the one shown.
 */
class TransversalPlayerViewState(var viewState: ViewState, val transversalPlayerView: com.obvizo.v2.core.common.music.ui.TransversalPlayerView)
