/*
 * Fetches the page list for one manga chapter on the IO dispatcher, sending volume and chapter
 * number as query parameters, and decodes the reply into MangaChapterPagesResponse.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun mangaChapterPagesRequest(
    mangaId: String,
    volume: String?,
    number: String?
): MangaChapterPagesResponse = withContext(Dispatchers.IO) {
    // Missing or blank volume/number fall back to "1"
    val url = "${Api.BASE_URL}/api/manga/$mangaId/chapter".toHttpUrl().newBuilder()
        .addQueryParameter("volume", volume?.takeIf { it.isNotBlank() } ?: "1")
        .addQueryParameter("number", number?.takeIf { it.isNotBlank() } ?: "1")
        .build()

    val request = Request.Builder().url(url).build()

    val body = Api.client.newCall(request).execute().use { response ->
        val json = response.body?.string() ?: throw IOException("Пустой ответ")
        if (!response.isSuccessful) {
            // The error text comes from an ApiErrorResponse body if it parses and has an error,
            // otherwise from the status-code message.
            val message = try {
                Api.json.decodeFromString(ApiErrorResponse.serializer(), json).error
            } catch (e: Exception) {
                null
            } ?: "Ошибка сервера: ${response.code}"
            throw IOException(message)
        }
        json
    }

    Api.json.decodeFromString(MangaChapterPagesResponse.serializer(), body)
}
