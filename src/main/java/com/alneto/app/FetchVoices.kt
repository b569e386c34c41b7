/*
 * Gets the voices available for one episode, decoding the body as VoicesResponse on success and as
 * ApiErrorResponse on failure.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun voicesRequest(animeId: String, episode: Int): VoicesResponse = withContext(Dispatchers.IO) {
    // The values are written into the URL text as they are, without encoding, so animeId is
    // expected to contain no reserved characters such as & or #.
    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/voices?anime_id=$animeId&episode=$episode")
        .build()
    Api.client.newCall(request).execute().use { response ->
        val bodyStr = response.body?.string() ?: throw IOException("Пустой ответ")
        if (!response.isSuccessful) {
            // Prefer the server's error message; fall back to the status code
            val msg = try {
                Api.json.decodeFromString<ApiErrorResponse>(bodyStr).error
            } catch (e: Exception) {
                null
            }
            throw IOException(msg ?: "Ошибка сервера: ${response.code}")
        }
        Api.json.decodeFromString<VoicesResponse>(bodyStr)
    }
}
