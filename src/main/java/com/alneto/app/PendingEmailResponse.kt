/*
 * Serializable reply with an optional email and optional error, each defaulting to null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class PendingEmailResponse(
    val email: String? = null,
    val error: String? = null
)
