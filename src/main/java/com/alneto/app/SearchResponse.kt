/*
 * Serializable search payload: results default to an empty list and error to null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val results: List<SearchResult> = emptyList(),
    val error: String? = null
)
