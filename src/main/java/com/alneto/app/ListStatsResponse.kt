/*
 * Serializable per-status list counts; any missing field decodes as zero.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class ListStatsResponse(
    val watching: Int = 0,
    val planned: Int = 0,
    val completed: Int = 0,
    val on_hold: Int = 0,
    val dropped: Int = 0
)
