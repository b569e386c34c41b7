/*
 * Sends a comment's new text to the server as a JSON PUT on the IO dispatcher. It returns nothing
 * on success and signals every failure by throwing IOException.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun updateCommentRequest(content: String, commentId: Int) = withContext(Dispatchers.IO) {
    val body = Api.json.encodeToString(UpdateCommentRequest.serializer(), UpdateCommentRequest(content))

    val request = Request.Builder().url("${Api.BASE_URL}/api/comments/item/$commentId")
        .put(body.toRequestBody("application/json".toMediaType())).build()

    Api.client.newCall(request).execute().use { response ->
        if (response.code == 401) {
            throw IOException("not_authenticated")
        }

        if (!response.isSuccessful) {
            throw IOException("Ошибка сервера: ${response.code}")
        }
    }
}
