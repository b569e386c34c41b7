/*
 * Removes the video-size listener from the player on effect disposal, so it stops writing into
 * Compose state afterwards.
 */
package com.alneto.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class NativeVideoPlayerVideoSizeDisposable(
    private val exoPlayer: ExoPlayer,
    private val videoSizeListener: NativeVideoPlayerVideoSizeListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(videoSizeListener)
    }
}
