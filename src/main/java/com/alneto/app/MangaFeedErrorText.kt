/*
 * Shows a manga feed load failure as full-width, centered text padded by 24dp: a fixed prefix plus
 * the error's message.
 */
package com.alneto.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun MangaFeedErrorText(current: MangaFeedState) {
    // The cast requires MangaFeedState.Error, so passing any other state throws
    // ClassCastException.
    Text(
        text = "Не удалось загрузить ленту манги: " + (current as MangaFeedState.Error).message,
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        textAlign = TextAlign.Center
    )
}
