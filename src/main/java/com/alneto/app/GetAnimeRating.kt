package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun animeRatingRequest(animeId: String): RatingResponse = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${Api.BASE_URL}/api/anime/$animeId/rating")
        .build()
    Api.client.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: throw IOException("Пустой ответ")
        // A failed status is reported by its code alone, and decoding runs only for 2xx replies.
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        Api.json.decodeFromString<RatingResponse>(body)
    }
}
