/*
 * Models a serializable stream response in which every field has a default, so input missing any
 * key still decodes.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class StreamDirectResponse(
    val default: Int? = null,
    val links: Map<String, List<StreamLink>> = emptyMap(),
    val manifest: String? = null,
    val poster: String? = null,
    val error: String? = null,
    val skip: SkipInfo? = null
)
