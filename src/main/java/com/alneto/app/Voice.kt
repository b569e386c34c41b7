/*
 * Serializable voice entry whose four fields all default to null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class Voice(
    val label: String? = null,
    val player: String? = null,
    val embed: String? = null,
    val translation_id: String? = null
)
