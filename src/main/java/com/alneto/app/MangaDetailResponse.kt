/*
 * Decoded detail payload; every field has a default, so missing keys yield null or empty values.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaDetailResponse(
    val manga_id: String? = null,
    val info: MangaInfo? = null,
    val chapters: List<MangaChapter> = emptyList(),
    val progress: Map<String, String> = emptyMap(),
    val error: String? = null
)
