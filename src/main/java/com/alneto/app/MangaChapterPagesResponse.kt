/*
 * Holds one chapter's deserialized pages, volume and number, neighbouring chapter references and
 * an optional error message.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when the payload omits any of them.
 */
@Serializable
data class MangaChapterPagesResponse(
    val manga_id: String? = null,
    val volume: String? = null,
    val number: String? = null,
    val pages: List<MangaPage> = emptyList(),
    val prev: MangaChapterRef? = null,
    val next: MangaChapterRef? = null,
    val error: String? = null
)
