/*
 * Posts one score for an anime as JSON to /api/anime/{animeId}/rating on the IO dispatcher and
 * returns the decoded RatingResponse.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun setAnimeRatingRequest(score: Int, animeId: String): RatingResponse = withContext(Dispatchers.IO) {
    val body = Api.json.encodeToString(
        RatingRequest.serializer(),
        RatingRequest(score)
    ).toRequestBody("application/json".toMediaType())

    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/anime/$animeId/rating")
        .post(body)
        .build()

    Api.client.newCall(request).execute().use { response ->
        val respStr = response.body?.string() ?: throw IOException("Пустой ответ")
        // 401 is checked before the generic success test, so callers can match the
        // not_authenticated message. The body is read first, so a missing body throws Пустой ответ
        // even for a 401.
        if (response.code == 401) throw IOException("not_authenticated")
        if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
        Api.json.decodeFromString<RatingResponse>(respStr)
    }
}
