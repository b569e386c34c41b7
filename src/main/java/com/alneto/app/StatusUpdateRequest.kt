/*
 * Serializable wrapper for one required status string; decoding fails if it is missing.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class StatusUpdateRequest(val status: String)
