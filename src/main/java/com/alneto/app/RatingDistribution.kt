/*
 * Holds one Int for each score from 1 to 5, decoded from the JSON object keys "1" to "5". Any
 * absent key decodes as zero.
 */
package com.alneto.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RatingDistribution(
    @SerialName("1") val one: Int = 0,
    @SerialName("2") val two: Int = 0,
    @SerialName("3") val three: Int = 0,
    @SerialName("4") val four: Int = 0,
    @SerialName("5") val five: Int = 0,
)
