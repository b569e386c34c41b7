/*
 * Holds one decoded page of anime update items, with paging and error fields.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON that omits any of them still decodes.
 */
@Serializable
data class AnimeUpdatesPageResponse(
    val items: List<AnimeUpdatePageItem> = emptyList(),
    val page: Int = 0,
    val has_more: Boolean = false,
    val error: String? = null,
)
