/*
 * Loads the comments for one anime id on the IO dispatcher and decodes the JSON body into
 * CommentsResponse.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun commentsRequest(animeId: String): CommentsResponse = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/comments/$animeId")
        .build()
    val body = Api.client.newCall(request).execute().use { resp ->
        val text = resp.body?.string() ?: throw IOException("Пустой ответ")
        // The body is read first, so an error response with no body reports the empty-body message
        // instead of the status code.
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        text
    }
    Api.json.decodeFromString(CommentsResponse.serializer(), body)
}
