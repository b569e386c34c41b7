/*
 * Search reply decoded from JSON; absent fields default to empty or null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaSearchResponse(
    val results: List<MangaSearchResult> = emptyList(),
    val error: String? = null,
)
