/*
 * Groups the fetched voices and the chosen voice with an optional stream and optional error text.
 */
package com.alneto.app

data class PrefetchedStream(
    val voicesResponse: VoicesResponse,
    val selectedVoice: Voice?,
    val streamResponse: StreamDirectResponse?,
    val streamError: String?
)
