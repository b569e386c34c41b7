/*
 * Holds one comment with its author, like counts and replies, each reply itself a CommentItem, so
 * comments form a tree.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON without a key still decodes; missing replies become an
 * empty list.
 */
@Serializable
data class CommentItem(
    val id: Int? = null,
    val parent_id: Int? = null,
    val content: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val user_id: Int? = null,
    val user_name: String? = null,
    val user_avatar: String? = null,
    val like_count: Int? = null,
    val liked_by_me: Int? = null,
    val replies: List<CommentItem> = emptyList()
)
