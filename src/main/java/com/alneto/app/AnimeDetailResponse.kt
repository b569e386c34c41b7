/*
 * Serializable record of an id, info and episode list; any field missing from input falls back to
 * null or an empty list.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class AnimeDetailResponse(
    val anime_id: String? = null,
    val info: AnimeInfo? = null,
    val episodes: List<Episode> = emptyList()
)
