/*
 * Serializable optional ok flag and error text; absent keys decode as null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class SimpleOkResponse(
    val ok: Boolean? = null,
    val error: String? = null
)
