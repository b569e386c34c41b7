/*
 * Serializable rating data whose three string fields are optional and default to null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaRating(
    val average: String? = null,
    val averageFormated: String? = null,
    val votesFormated: String? = null
)
