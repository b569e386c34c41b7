/*
 * Serializable result with success flag and error text, both null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class CodeApiResponse(
    val success: Boolean? = null,
    val error: String? = null
)
