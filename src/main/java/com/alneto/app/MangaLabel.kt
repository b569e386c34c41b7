package com.alneto.app

import kotlinx.serialization.Serializable

/** A labelled value of the manga info (type, status, translation status, age rating). */
@Serializable
data class MangaLabel(
    val id: Int? = null,
    val label: String? = null
)
