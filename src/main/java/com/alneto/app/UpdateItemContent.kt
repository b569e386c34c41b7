/*
 * Builds each update row of a lazy list by index: it reads the update and gives UpdateCard a click
 * callback that passes that update to onItemClick.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class UpdateItemContent(
    private val items: List<UpdateItem>,
    private val onItemClick: (UpdateItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws.
        val update = items[index]
        // Rebuilt only when update or callback changes, otherwise reused across recompositions.
        val onClick = remember(update, onItemClick) {
            { onItemClick(update) }
        }
        UpdateCard(update, onClick)
    }
}
