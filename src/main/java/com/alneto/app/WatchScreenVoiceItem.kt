/*
 * Draws one voice from the list as a rounded chip, styled by comparing it with the shared
 * selected-voice state. A click writes into both shared states, so the chips that read them redraw
 * against the new selection.
 */
package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row item of the voice list; highlights the selected voice and selects it on click.
class WatchScreenVoiceItem(
    private val items: List<Voice>,
    private val selectedVoiceDelegate: MutableState<Voice?>,
    private val preferredVoiceLabelDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, idx: Int) {
        val voice = items[idx]
        // Both translation_id and label must equal the selected voice's fields.
        val isSelected = voice.translation_id == selectedVoiceDelegate.value?.translation_id
            && voice.label == selectedVoiceDelegate.value?.label
        // Keyed on voice, so the same click lambda is reused across recompositions.
        val onClick = remember(voice) {
            {
                selectedVoiceDelegate.value = voice
                // The label is stored on its own, in the second shared state.
                preferredVoiceLabelDelegate.value = voice.label
            }
        }
        // Clip comes first so the background and the click ripple follow the 20dp rounded shape.
        Box(
            modifier = Modifier.clip(RoundedCornerShape(20.dp))
                .background(if (isSelected) vastAccentSoft else vastBgElevated)
                .then(if (isSelected) Modifier.border(1.dp, vastAccent, RoundedCornerShape(20.dp)) else Modifier)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A null label shows as empty text.
            Text(
                text = voice.label ?: "",
                color = if (isSelected) vastAccent else vastText,
                fontSize = 14.sp,
                maxLines = 1,
            )
        }
    }
}
