/*
 * Holds a profile payload decoded with kotlinx.serialization; every field is nullable and defaults
 * to null, so a key absent from the input decodes as null instead of failing.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Property names are used as JSON keys as written, so the snake_case names must match the incoming
 * keys exactly.
 */
@Serializable
data class ProfileResponse(
    val name: String? = null,
    val email: String? = null,
    val avatar: String? = null,
    val joined_display: String? = null,
    val bookmark_count: Int? = null,
    val comment_count: Int? = null,
    val watch_hours: Int? = null,
    val level: Int? = null,
    val level_name: String? = null,
    val hours_into_tier: Int? = null,
    val tier_size: Int? = null,
    val hours_needed: Int? = null,
    val error: String? = null
)
