/*
 * Copies each video size the player reports into Compose state, so the nullable state always holds
 * the most recent size.
 */
package com.alneto.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

class NativeVideoPlayerVideoSizeListener internal constructor(
    private val currentVideoSize: MutableState<VideoSize?>,
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        currentVideoSize.value = videoSize
    }
}
