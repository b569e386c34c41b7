/*
 * A single stream source, listed under the keys of StreamDirectResponse.links; either field may be
 * null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class StreamLink(
    val src: String? = null,
    val type: String? = null
)
