package com.alneto.app

import kotlinx.serialization.Serializable

/** One page of a chapter: its image. */
@Serializable
data class MangaPage(
    val url: String? = null
)
