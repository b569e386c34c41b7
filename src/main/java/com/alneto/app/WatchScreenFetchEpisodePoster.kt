/*
 * Pairs the episode number with its preview poster, or with null when the request throws.
 */
package com.alneto.app

internal suspend fun fetchEpisodePoster(ep: Int, animeId: String): Pair<Int, String?> =
    try { ep to Api.getEpisodePreview(animeId, ep).poster }
    catch (e: Exception) { ep to null }
