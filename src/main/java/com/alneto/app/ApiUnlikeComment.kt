/*
 * Removes a like from a comment by sending DELETE to /api/comments/item/{commentId}/like on the IO
 * dispatcher, throwing IOException on failure.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun unlikeCommentRequest(commentId: Int) {
    withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${Api.BASE_URL}/api/comments/item/$commentId/like")
            .delete()
            .build()
        Api.client.newCall(request).execute().use { response ->
            if (response.code == 401) throw IOException("not_authenticated")
            if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
        }
    }
}
