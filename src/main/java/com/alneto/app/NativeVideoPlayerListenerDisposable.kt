/*
 * Detaches the playback listener from the player when the enclosing DisposableEffect leaves
 * composition or its keys change.
 */
package com.alneto.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class NativeVideoPlayerListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: NativeVideoPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
