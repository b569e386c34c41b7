/*
 * Serializable pairing of character and voice actor; missing fields decode to null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class CharacterItem(
    val character: String? = null,
    val voice_actor: String? = null
)
