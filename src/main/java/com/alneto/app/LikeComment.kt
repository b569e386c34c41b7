/*
 * Likes one comment with a POST request and returns nothing on success.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun likeCommentRequest(commentId: Int): Unit = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/comments/item/$commentId/like")
        .post("".toRequestBody("application/json".toMediaType()))
        .build()
    Api.client.newCall(request).execute().use { response ->
        when {
            // As in profileRequest, 401 becomes not_authenticated before the other failures; the
            // response body is never read.
            response.code == 401 -> throw IOException("not_authenticated")
            !response.isSuccessful -> throw IOException("Ошибка сервера: ${response.code}")
        }
    }
}
