/*
 * Loads one manga's details on the IO dispatcher into MangaDetailResponse, turning non-2xx replies
 * into IOException with the server's error text or the status code.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun mangaDetailRequest(mangaId: String): MangaDetailResponse = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/manga/$mangaId")
        .build()

    val responseBody = Api.client.newCall(request).execute().use { response ->
        val body = response.body?.string() ?: throw IOException("Пустой ответ")
        if (!response.isSuccessful) {
            val message = try {
                Api.json.decodeFromString(ApiErrorResponse.serializer(), body).error
            } catch (e: Exception) {
                null
            } ?: "Ошибка сервера: ${response.code}"
            throw IOException(message)
        }
        body
    }

    Api.json.decodeFromString(MangaDetailResponse.serializer(), responseBody)
}
