/*
 * Requests an episode preview on the IO dispatcher; a success decodes to EpisodePreviewResponse,
 * and a failure throws IOException with the server's error text when one is available.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun episodePreviewRequest(animeId: String, episode: Int): EpisodePreviewResponse = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/episode-preview?anime_id=$animeId&episode=$episode")
        .build()

    val responseBody = Api.client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: throw IOException("Пустой ответ")
        if (!response.isSuccessful) {
            // An error body that does not parse as ApiErrorResponse, or has a null error, falls
            // back to the status-code message, e.g. a 404 with an HTML body.
            val message = try {
                Api.json.decodeFromString(ApiErrorResponse.serializer(), body).error
            } catch (e: Exception) {
                null
            } ?: "Ошибка сервера: ${response.code}"
            throw IOException(message)
        }
        body
    }

    Api.json.decodeFromString(EpisodePreviewResponse.serializer(), responseBody)
}
