/*
 * Serializable search hit whose fields all default to null, so missing keys still decode.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class SearchResult(
    val id: String? = null,
    val title: String? = null,
    val image: String? = null,
    val rating: String? = null,
    val year: Int? = null,
    val type: String? = null
)
