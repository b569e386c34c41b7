/*
 * Loads the current user's profile on the IO dispatcher and decodes the body only when the status
 * is successful.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun profileRequest(): ProfileResponse = withContext(Dispatchers.IO) {
    val request = Request.Builder().url("${Api.BASE_URL}/api/profile").build()
    Api.client.newCall(request).execute().use { response ->
        val bodyStr = response.body?.string() ?: throw IOException("Пустой ответ")
        when {
            // 401 is checked before the general failure branch so callers can recognise a missing
            // login by the exact message not_authenticated.
            response.code == 401 -> throw IOException("not_authenticated")
            !response.isSuccessful -> throw IOException("Ошибка сервера: ${response.code}")
            else -> Api.json.decodeFromString<ProfileResponse>(bodyStr)
        }
    }
}
