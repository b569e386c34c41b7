/*
 * Serializable related entry whose fields all default to null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class RelatedItem(
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    val image: String? = null
)
