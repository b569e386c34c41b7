/*
 * Draws one related entry at the given index as a RelatedCard, with a click handler built from
 * RelatedItemOpenClick and onOpenAnime.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class RelatedItemContent(
    private val items: List<RelatedItem>,
    private val onOpenAnime: Function1<String, Unit>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items.get(index)
        // Keying remember on item and callback keeps the same handler across recompositions until
        // either of them changes.
        val onClick = remember(item, onOpenAnime) { RelatedItemOpenClick(item, onOpenAnime) }
        RelatedCard(
            item = item,
            onClick = onClick,
        )
    }
}
