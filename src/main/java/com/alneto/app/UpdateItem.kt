/*
 * Holds one update entry as a serializable record in which any text field may be absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding tolerates input that omits any key.
 */
@Serializable
data class UpdateItem(
    val id: String? = null,
    val link: String? = null,
    val image: String? = null,
    val title: String? = null,
    val episode: String? = null,
    val time: String? = null,
    val translation: String? = null,
    val score: String? = null,
    val episodes_total: String? = null,
    val description: String? = null
)
