/*
 * When invoked, selects the captured voice and records its label as the preferred one, so both
 * states change together.
 */
package com.alneto.app

import androidx.compose.runtime.MutableState

internal class WatchScreenVoiceAction(
    private val voice: Voice,
    private val selectedVoice: MutableState<Voice?>,
    private val preferredVoiceLabel: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedVoice.value = voice
        preferredVoiceLabel.value = voice.label
    }
}
