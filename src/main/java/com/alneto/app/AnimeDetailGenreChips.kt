/*
 * Emits one Chip per genre of the given anime info, inside a flow row.
 */
package com.alneto.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

@OptIn(ExperimentalLayoutApi::class)
class AnimeDetailGenreChips(
    private val info: AnimeInfo?
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // The !! throws if info is null, so callers must pass loaded info.
        info!!.genres
            .forEach { Chip(it) }
    }
}
