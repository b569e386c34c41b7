/*
 * Mirrors ExoPlayer callbacks into Compose state so the UI recomposes on playback changes: a
 * playing flag, a started flag, and the duration, which is read once the player reports ready.
 */
package com.alneto.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class NativeVideoPlayerListener internal constructor(
    private val isPlaying: MutableState<Boolean>,
    private val hasStartedPlayback: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val duration: MutableLongState,
) : Player.Listener {
    override fun onIsPlayingChanged(isPlayingValue: Boolean) {
        isPlaying.value = isPlayingValue
        // Once set to true, this flag is never reset here, so pausing later leaves it set.
        if (isPlayingValue) hasStartedPlayback.value = true
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            duration.longValue = exoPlayer.duration
        }
    }
}
