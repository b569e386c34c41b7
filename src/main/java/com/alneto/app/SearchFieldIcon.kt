/*
 * Muted search glyph for a text field's icon slot, with no content description since it is
 * decorative.
 */
package com.alneto.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val SearchFieldIcon: @Composable () -> Unit = {
    Icon(
        imageVector        = Icons.Filled.Search,
        contentDescription = null,
        tint               = vastTextMuted,
    )
}
