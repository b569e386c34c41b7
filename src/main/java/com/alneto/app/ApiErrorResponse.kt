/*
 * Serializable error body whose optional error text defaults to null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    val error: String? = null
)
