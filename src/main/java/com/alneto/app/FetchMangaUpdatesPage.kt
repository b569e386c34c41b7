/*
 * Fetches one numbered page of manga updates on the IO dispatcher and decodes it into
 * MangaUpdatesPageResponse.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun mangaUpdatesPageRequest(page: Int): MangaUpdatesPageResponse = withContext(Dispatchers.IO) {
    val url = "${Api.BASE_URL}/api/manga/updates".toHttpUrl().newBuilder()
        .addQueryParameter("page", page.toString())
        .build()
    val request = Request.Builder().url(url).build()
    Api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
        val body = response.body?.string() ?: throw IOException("Пустой ответ")
        val decoded = Api.json.decodeFromString(MangaUpdatesPageResponse.serializer(), body)
        // A 2xx reply can still carry an error field; a non-null one is thrown as IOException, so
        // callers see it like an HTTP failure.
        decoded.error?.let { throw IOException(it) }
        decoded
    }
}
