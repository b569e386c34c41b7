/*
 * Serializable holder for one optional string, which decodes as null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaViews(
    val formated: String? = null
)
