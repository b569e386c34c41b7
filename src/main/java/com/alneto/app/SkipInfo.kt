/*
 * Serializable pair of optional opening and ending ranges, each null when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class SkipInfo(
    val opening: SkipRange? = null,
    val ending: SkipRange? = null
)
