/*
 * Releases the player when the effect is disposed; a released ExoPlayer cannot be used for
 * playback again.
 */
package com.alneto.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class WatchScreenPlayerReleaseDisposable(
    private val exoPlayer: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
