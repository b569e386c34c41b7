/*
 * Serializable bookmark record; every field is a nullable string that defaults to null when
 * absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable data class BookmarkItem(
    val id: String? = null, val title: String? = null, val image: String? = null,
    val episodes: String? = null, val score: String? = null, val status: String? = null
)
