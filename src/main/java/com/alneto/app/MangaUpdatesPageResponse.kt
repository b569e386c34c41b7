/*
 * Decodes one page of manga entries; missing keys default to an empty list, page 0, false or null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaUpdatesPageResponse(
    val items: List<MangaUpdateItem> = emptyList(),
    val page: Int = 0,
    val has_more: Boolean = false,
    val error: String? = null
)
