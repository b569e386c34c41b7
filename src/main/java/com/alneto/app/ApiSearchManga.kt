/*
 * Follows the same flow as searchRequest but calls /api/manga/search and decodes a
 * MangaSearchResponse. A non-2xx status, a missing body or a non-null error field throws
 * IOException; otherwise results is returned.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun searchMangaRequest(query: String): List<MangaSearchResult> = withContext(Dispatchers.IO) {
    val url = "${Api.BASE_URL}/api/manga/search".toHttpUrl().newBuilder()
        .addQueryParameter("q", query)
        .build()
    val request = Request.Builder().url(url).build()
    Api.client.newCall(request).execute().use { r ->
        if (!r.isSuccessful) throw IOException("Ошибка сервера: ${r.code}")
        val body = r.body?.string() ?: throw IOException("Пустой ответ")
        val response = Api.json.decodeFromString<MangaSearchResponse>(body)
        // The error field is checked after a 2xx body has been decoded, so a successful HTTP
        // status can still fail here.
        if (response.error != null) throw IOException(response.error.toString())
        response.results
    }
}
