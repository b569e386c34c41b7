package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun animeListStatsRequest(animeId: String): ListStatsResponse = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${Api.BASE_URL}/api/anime/$animeId/list-stats")
        .build()
    Api.client.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: throw IOException("Пустой ответ")
        // Any non-2xx status throws with only its code, and the error body that was already read
        // is discarded.
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        Api.json.decodeFromString<ListStatsResponse>(body)
    }
}
