package com.alneto.app

import kotlinx.serialization.Serializable

/** A named entry of the manga info (genre, tag, author). */
@Serializable
data class MangaNamed(
    val name: String? = null
)
