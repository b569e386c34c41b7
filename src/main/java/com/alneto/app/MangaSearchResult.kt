/*
 * Holds one search hit; every field defaults to null, so absent keys still decode.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaSearchResult(
    val id: String? = null,
    val title: String? = null,
    val image: String? = null,
    val type_label: String? = null
)
