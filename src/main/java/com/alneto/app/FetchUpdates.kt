/*
 * Fetches the update feed on the IO dispatcher and returns just its updates list.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun updatesRequest(): List<UpdateItem> = withContext(Dispatchers.IO) {
    val request = Request.Builder().url("${Api.BASE_URL}/api/updates").build()
    Api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
        val body = response.body?.string() ?: throw IOException("Пустой ответ")
        Api.json.decodeFromString<UpdatesResponse>(body).updates
    }
}
