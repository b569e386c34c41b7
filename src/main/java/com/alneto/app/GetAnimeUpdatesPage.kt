package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun animeUpdatesPageRequest(page: Int): AnimeUpdatesPageResponse = withContext(Dispatchers.IO) {
    // The page number goes in as a query parameter, so page 2 gives /api/anime/updates?page=2.
    val url = "${Api.BASE_URL}/api/anime/updates".toHttpUrl().newBuilder()
        .addQueryParameter("page", page.toString())
        .build()

    val req = Request.Builder().url(url).build()
    Api.client.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        val body = resp.body?.string() ?: throw IOException("Пустой ответ")
        val parsed = Api.json.decodeFromString<AnimeUpdatesPageResponse>(body)
        // Even a 2xx reply throws if the decoded page carries a non-null error, with that text as
        // the message.
        if (parsed.error != null) throw IOException(parsed.error)
        parsed
    }
}
