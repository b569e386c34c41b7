/*
 * A serializable schedule entry whose fields are all optional text values that default to null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleItem(
    val id: String? = null,
    val title: String? = null,
    val image: String? = null,
    val episode: String? = null,
    val time: String? = null
)
