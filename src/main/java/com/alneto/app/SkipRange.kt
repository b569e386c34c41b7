/*
 * Serializable range whose start and end are both optional, defaulting to null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class SkipRange(
    val start: Int? = null,
    val end: Int? = null
)
