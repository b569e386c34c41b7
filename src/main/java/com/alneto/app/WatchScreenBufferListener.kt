/*
 * Tracks readiness and playing status for the watch screen. playerReady only ever flips to true
 * here, so later buffering leaves it set, while isVideoPlaying follows every change.
 */
package com.alneto.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class WatchScreenBufferListener internal constructor(
    private val playerReady: MutableState<Boolean>,
    private val isVideoPlaying: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) playerReady.value = true
    }
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isVideoPlaying.value = isPlaying
    }
}
