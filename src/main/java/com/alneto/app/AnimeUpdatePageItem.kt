/*
 * Serializable anime update entry; every field defaults to null, so keys missing from the input
 * decode as null.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class AnimeUpdatePageItem(
    val id:        String? = null,
    val title:     String? = null,
    val image:     String? = null,
    val score:  String? = null,
    val episodes:  String? = null,
)
