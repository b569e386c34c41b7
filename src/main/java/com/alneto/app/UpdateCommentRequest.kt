/*
 * Serializable request body carrying the replacement text for a comment.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCommentRequest(
    val content: String,
)
