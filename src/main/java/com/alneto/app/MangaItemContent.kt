/*
 * Builds the per-index body of a lazy list item: each entry of items is cast to MangaUpdateItem
 * and repackaged as a MangaSearchResult for MangaResultCard.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal fun MangaItemContent(
    items: List<Any?>,
    onMangaClick: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val item = items[index] as MangaUpdateItem
        val result = MangaSearchResult(item.id, item.title, item.image, item.type_label)
        val onClick = remember(item, onMangaClick) { MangaUpdateItemClick(item, onMangaClick) }
        MangaResultCard(result, onClick)
    }
