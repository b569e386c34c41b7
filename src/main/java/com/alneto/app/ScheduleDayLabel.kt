/*
 * Singleton (DrawScope, Color) -> Unit function value that forwards the scope and tint to
 * drawFlame.
 */
package com.alneto.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

    @Composable
internal fun LazyItemScope.ScheduleDayLabel(day: String) {
        // Renders a day heading inside a lazy list item as one muted, semibold 16sp line of text.
        // The padding is asymmetric, 16dp on top and 4dp below, so the heading sits closer to
        // whatever follows than to what precedes it.
        Text(
            text = day,
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 4.dp),
            color = vastTextMuted,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
