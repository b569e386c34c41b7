/*
 * Renders the manga search result at a given lazy list index as a card, with a click that passes
 * that result back.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MangaResultContent(
    private val items: List<MangaSearchResult>,
    private val onMangaClick: (MangaSearchResult) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val manga = items[index]
        // Keyed on manga and callback, so the same click lambda is reused across recompositions
        // until either changes.
        val onClick = remember(manga, onMangaClick) {
            { onMangaClick(manga) }
        }
        MangaResultCard(manga, onClick)
    }
}
