/*
 * Request body with one field, serialized as {"score": n}.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class RatingRequest(
    val score: Int
)
