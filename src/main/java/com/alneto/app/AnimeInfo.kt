/*
 * Holds one anime's details as a kotlinx.serialization record, including lists of RelatedItem and
 * CharacterItem values; counts and scores such as episodes, duration and score are kept as text.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a key gives null for text fields and
 * an empty list for list fields. The property names are used as the serialized keys exactly as
 * written.
 */
@Serializable
data class AnimeInfo(
    val title: String? = null,
    val other_titles: String? = null,
    val original_title: String? = null,
    val alt_titles: List<String> = emptyList(),
    val image: String? = null,
    val score: String? = null,
    val type: String? = null,
    val studio: String? = null,
    val status: String? = null,
    val original_source: String? = null,
    val next_episode: String? = null,
    val mpaa_rating: String? = null,
    val theme: String? = null,
    val anime_season: String? = null,
    val minimal_age: String? = null,
    val episodes: String? = null,
    val duration: String? = null,
    val director: String? = null,
    val aired_at: String? = null,
    val author: String? = null,
    val translations: List<String> = emptyList(),
    val related: List<RelatedItem> = emptyList(),
    val main_characters: List<CharacterItem> = emptyList(),
    val genres: List<String> = emptyList(),
    val description: String? = null,
    val screenshots: List<String> = emptyList(),
    val extras: List<RelatedItem> = emptyList()
)
