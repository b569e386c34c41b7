package com.alneto.app

import kotlinx.serialization.Serializable

// ── Model ────────────────────────────────────────────────────────────────────
@Serializable
data class MangaChapter(
    val volume: String? = null,
    val number: String? = null,
    val name: String? = null,
    val release_date: String? = null
)
