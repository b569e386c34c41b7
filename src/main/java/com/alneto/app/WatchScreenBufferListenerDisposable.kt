/*
 * Removes the buffer listener from the player when the Compose effect is disposed, which ends its
 * writes to both states.
 */
package com.alneto.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class WatchScreenBufferListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val bufferListener: WatchScreenBufferListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(bufferListener)
    }
}
