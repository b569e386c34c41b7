package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun bookmarksRequest(): List<BookmarkItem> = withContext(Dispatchers.IO) {
    val req = Request.Builder().url("${Api.BASE_URL}/api/bookmarks").build()
    Api.client.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: throw IOException("Пустой ответ")
        // A 401 becomes not_authenticated before the generic status check, but only after the body
        // has been read.
        if (resp.code == 401) throw IOException("not_authenticated")
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        Api.json.decodeFromString<BookmarksResponse>(body).bookmarks
    }
}
