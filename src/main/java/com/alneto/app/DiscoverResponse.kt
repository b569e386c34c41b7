/*
 * Serializable discover payload of season items and string-keyed schedule lists, each defaulting
 * to empty when absent.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverResponse(
    val season: List<SeasonItem> = emptyList(),
    val schedule: Map<String, List<ScheduleItem>> = emptyMap(),
)
