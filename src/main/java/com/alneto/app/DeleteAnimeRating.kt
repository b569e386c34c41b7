/*
 * Sends a DELETE for one anime's rating on the IO dispatcher and returns the rating the server
 * sends back, decoded as a RatingResponse.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun deleteAnimeRatingRequest(animeId: String): RatingResponse = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${Api.BASE_URL}/api/anime/$animeId/rating")
        .delete()
        .build()
    Api.client.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: throw IOException("Пустой ответ")
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        Api.json.decodeFromString<RatingResponse>(body)
    }
}
