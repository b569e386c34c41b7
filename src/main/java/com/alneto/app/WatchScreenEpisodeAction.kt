/*
 * Callable click handler that sets the episode state to its captured number.
 */
package com.alneto.app

import androidx.compose.runtime.MutableState

internal class WatchScreenEpisodeAction(
    private val ep: Int,
    private val episode: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        episode.value = ep
    }
}
