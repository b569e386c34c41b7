/*
 * Deletes the bookmark for one anime with a DELETE request, ignores the body and throws an
 * IOException with the status code if the server rejects it.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun removeBookmarkRequest(animeId: String): Unit = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/bookmarks/$animeId")
        .delete()
        .build()
    Api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
    }
}
