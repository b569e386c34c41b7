package com.alneto.app

import kotlinx.serialization.Serializable

/** The comments of one anime, replies nested, and the viewer's user id (null when signed out). */
@Serializable
data class CommentsResponse(
    val comments: List<CommentItem> = emptyList(),
    val current_user_id: Int? = null,
    val error: String? = null
)
