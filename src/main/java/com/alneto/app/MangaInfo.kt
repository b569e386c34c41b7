/*
 * Models manga metadata for kotlinx.serialization, mixing plain strings with nested label, image,
 * name, view and rating types.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from decoded input become null or an empty list.
 * Keys match the property names exactly, including snake_case ones like description_html.
 */
@Serializable
data class MangaInfo(
    val rus_name: String? = null,
    val name: String? = null,
    val eng_name: String? = null,
    val otherNames: List<String> = emptyList(),
    val cover: MangaCover? = null,
    val background: MangaBackground? = null,
    val type: MangaLabel? = null,
    val status: MangaLabel? = null,
    val scanlateStatus: MangaLabel? = null,
    val ageRestriction: MangaLabel? = null,
    val releaseDate: String? = null,
    val releaseDateString: String? = null,
    val description_html: String? = null,
    val genres: List<MangaNamed> = emptyList(),
    val tags: List<MangaNamed> = emptyList(),
    val authors: List<MangaNamed> = emptyList(),
    val views: MangaViews? = null,
    val rating: MangaRating? = null,
)
