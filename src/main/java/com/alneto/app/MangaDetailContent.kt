/*
 * Shows the detail screen for one manga id inside a full-size box; going back shrinks a shared
 * stack of ids held in mutable state.
 */
package com.alneto.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class MangaDetailContent(
    private val mangaStack: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        currentMangaId: String?,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // With a null id only the empty full-size box is drawn.
            if (currentMangaId != null) {
                // With a stack of [a, b], back leaves [a]; on an empty stack dropLast(1) returns
                // an empty list rather than failing.
                MangaDetailScreen(
                    mangaId = currentMangaId,
                    // Going back pops the top manga off the stack
                    onBack = { mangaStack.value = mangaStack.value.dropLast(1) },
                    modifier = Modifier
                        .fillMaxSize()
                        .background(vastBg),
                )
            }
        }
    }
}
