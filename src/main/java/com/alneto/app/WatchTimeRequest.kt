/*
 * Serializable body holding a count of watched seconds.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class WatchTimeRequest(
    val seconds: Int,
)
