/*
 * Serializable record of nullable strings; each defaults to null, so absent keys still decode.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class SeasonItem(
    val id: String? = null,
    val title: String? = null,
    val other_title: String? = null,
    val image: String? = null,
    val score: String? = null
)
