/*
 * Serializable result whose ok, id and error fields all default to null, so missing keys still
 * decode.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class AddCommentResponse(
    val ok: Boolean? = null,
    val id: Int? = null,
    val error: String? = null,
)
