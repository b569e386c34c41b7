/*
 * Serializable optional url holder; a missing url decodes as null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaBackground(val url: String? = null)
