package com.alneto.app

import kotlinx.serialization.Serializable

// Clases de datos para deserialización

@Serializable
data class Episode(
    val seria: Int? = null,
    val title: String? = null,
    val air_date: String? = null,
    val is_released: Boolean = false
)
