/*
 * Runs a text search against /api/search on the IO dispatcher and returns the decoded result list.
 * An HTTP failure, an empty body or a server-reported error becomes an IOException.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun searchRequest(query: String): List<SearchResult> = withContext(Dispatchers.IO) {
    // addQueryParameter percent-encodes the query, so spaces or ampersands in user text stay
    // inside the q parameter.
    val url = "${Api.BASE_URL}/api/search".toHttpUrl().newBuilder()
        .addQueryParameter("q", query)
        .build()
    val request = Request.Builder().url(url).build()
    Api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
        val body = response.body?.string() ?: throw IOException("Пустой ответ")
        val searchResponse = Api.json.decodeFromString<SearchResponse>(body)
        if (searchResponse.error != null) throw IOException(searchResponse.error.toString())
        searchResponse.results
    }
}
