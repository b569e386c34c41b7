/*
 * Loads the discover feed on the IO dispatcher and decodes it into DiscoverResponse.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun discoverRequest(): DiscoverResponse = withContext(Dispatchers.IO) {
    val request = Request.Builder().url("${Api.BASE_URL}/api/discover").build()
    val body = Api.client.newCall(request).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        resp.body?.string() ?: throw IOException("Пустой ответ")
    }
    Api.json.decodeFromString(DiscoverResponse.serializer(), body)
}
