/*
 * Pairs a bookmark list, empty unless given, with a nullable error message.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable data class BookmarksResponse(
    val bookmarks: List<BookmarkItem> = emptyList(), val error: String? = null
)
