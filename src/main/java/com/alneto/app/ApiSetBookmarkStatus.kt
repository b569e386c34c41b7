/*
 * Sets an anime's bookmark status by sending a JSON StatusUpdateRequest with PUT on the IO
 * dispatcher. Only a non-2xx status raises IOException, and the response body is never read.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Set bookmark status via PUT /api/bookmarks/{animeId}/status.
 */
suspend fun setBookmarkStatusRequest(status: String, animeId: String) {
    withContext(Dispatchers.IO) {
        val body = Api.json.encodeToString(
            StatusUpdateRequest.serializer(),
            StatusUpdateRequest(status)
        ).toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url("${Api.BASE_URL}/api/bookmarks/$animeId/status")
            .put(body)
            .build()

        // use closes the response even though nothing is read from it, which releases the
        // connection back to the client.
        Api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Ошибка сервера: ${response.code}")
        }
    }
}
