package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun animeDetailRequest(animeId: String): AnimeDetailResponse = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${Api.BASE_URL}/api/anime/$animeId")
        .build()

    Api.client.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: throw IOException("Пустой ответ")
        if (!resp.isSuccessful) {
            // On failure the body is first tried as an ApiErrorResponse and its error text is
            // used. If parsing throws, or the text is null, the message falls back to the status
            // code, so a 404 with an HTML body becomes "Ошибка сервера: 404".
            val msg = try { Api.json.decodeFromString<ApiErrorResponse>(body).error } catch (e: Exception) { null }
            throw IOException(msg ?: "Ошибка сервера: ${resp.code}")
        }
        Api.json.decodeFromString<AnimeDetailResponse>(body)
    }
}
