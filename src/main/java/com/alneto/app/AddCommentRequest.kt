/*
 * Serializable payload of comment text plus an optional parent_id, which defaults to null when
 * left out.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class AddCommentRequest(
    val content: String,
    val parent_id: Int? = null,
)
