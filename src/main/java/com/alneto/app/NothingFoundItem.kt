package com.alneto.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/* ── Empty results ────────────────────────────────────────────────────────── */

internal val NothingFoundItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Ничего не найдено",
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        color = vastTextMuted,
        textAlign = TextAlign.Center,
    )
}
