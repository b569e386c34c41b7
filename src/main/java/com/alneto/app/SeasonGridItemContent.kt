/*
 * Renders the season item at index as a SeasonCard. A click passes the item's id to onItemClick.
 * When the id is null, the click does nothing.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.SeasonGridItemContent(index: Int, items: List<SeasonItem>, onItemClick: (String) -> Unit) {
            val item = items[index]
            SeasonCard(
                item = item,
                onClick = { item.id?.let { onItemClick(it) } },
            )
        }
