/*
 * Serializable rating summary: absent fields decode to their defaults, and my_score stays null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class RatingResponse(
    val average: Double = 0.0,
    val votes: Int = 0,
    val distribution: RatingDistribution = RatingDistribution(),
    val my_score: Int? = null
)
