/*
 * Builds each search result row of a lazy list by index: it reads the result and gives
 * SearchResultCard a click callback that passes that result to onItemClick.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SearchResultContent(
    private val items: List<SearchResult>,
    private val onItemClick: (SearchResult) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val result = items[index]
        // Rebuilt only when result or callback changes, otherwise reused across recompositions.
        val onClick = remember(result, onItemClick) {
            { onItemClick(result) }
        }
        SearchResultCard(result, onClick)
    }
}
