/*
 * Deserializes an updates payload; a missing updates field yields an empty list.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class UpdatesResponse(val updates: List<UpdateItem> = emptyList())
