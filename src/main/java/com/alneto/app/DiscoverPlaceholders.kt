package com.alneto.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/* ── Grid cell ───────────────────────────────────────────────────────────── */
internal val ShimmerGridCell: @Composable LazyGridItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.68f)
            .shimmerEffect(),
    )
}

/* ── List item ───────────────────────────────────────────────────────────── */

internal val ShimmerListItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.68f)
            .shimmerEffect(),
    )
}
