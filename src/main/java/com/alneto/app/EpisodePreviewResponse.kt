package com.alneto.app

import kotlinx.serialization.Serializable

// Clase de datos auxiliar para respuesta de episode-preview
@Serializable
data class EpisodePreviewResponse(
    val anime_id: String? = null,
    val episode: Int? = null,
    val poster: String? = null
)
