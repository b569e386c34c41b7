/*
 * Serializable cover record; each field defaults to null, so absent keys decode without error.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class MangaCover(
    val filename: String? = null,
    val thumbnail: String? = null,
    val default: String? = null,
    val md: String? = null
)
