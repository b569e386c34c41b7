/*
 * Renders the schedule item at index as a ScheduleCard. A click passes the item's id to
 * onItemClick. When the id is null, the click does nothing.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ScheduleListItemContent(index: Int, items: List<ScheduleItem>, onItemClick: (String) -> Unit) {
            val item = items[index]
            ScheduleCard(
                item = item,
                onClick = { item.id?.let { onItemClick(it) } },
            )
        }
