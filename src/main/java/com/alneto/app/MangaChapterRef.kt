/*
 * Chapter reference whose volume, number and name are nullable strings, each optional when
 * decoding.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaChapterRef(
    val volume: String? = null,
    val number: String? = null,
    val name: String? = null
)
