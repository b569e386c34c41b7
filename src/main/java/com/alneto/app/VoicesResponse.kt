/*
 * Wraps decoded voices; a missing list becomes empty, a missing total null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class VoicesResponse(
    val voices: List<Voice> = emptyList(),
    val total: Int? = null
)
