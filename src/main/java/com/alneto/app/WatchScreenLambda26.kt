package com.alneto.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * Zero-argument callback that passes the captured player and state holders to playerAction on
 * every call.
 */
class WatchScreenLambda26(
    val player: ExoPlayer,
    val state: MutableState<String>,
    val position: MutableLongState,
    val duration: MutableLongState,
    val flag: MutableState<Boolean>,
) :
    Function0<Unit> {
    override fun invoke() = playerAction(
        player = player,
        state = state,
        position = position,
        duration = duration,
        flag = flag,
    )
}
