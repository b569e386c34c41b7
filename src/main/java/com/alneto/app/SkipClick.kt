package com.alneto.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * Zero-argument callback that passes the captured player and state holders to skipToTarget on
 * every call.
 */
class SkipClick(
    val player: ExoPlayer,
    val skipLabel: MutableState<String>,
    val skipTarget: MutableLongState,
    val duration: MutableLongState,
    val showSkip: MutableState<Boolean>,
) :
    Function0<Unit> {
    override fun invoke() = skipToTarget(
        player = player,
        skipLabel = skipLabel,
        skipTarget = skipTarget,
        duration = duration,
        showSkip = showSkip,
    )
}
