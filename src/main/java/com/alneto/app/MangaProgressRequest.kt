/*
 * Serializable request body holding a manga id, volume, chapter and status, each a required
 * string.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaProgressRequest(
    val manga_id: String,
    val volume: String,
    val chapter: String,
    val status: String
)
