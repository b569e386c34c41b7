/*
 * Models one manga entry for kotlinx.serialization; each field defaults to null, so absent keys
 * still decode.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaUpdateItem(
    val id: String? = null,
    val title: String? = null,
    val image: String? = null,
    val type_label: String? = null,
    val status_label: String? = null
)
