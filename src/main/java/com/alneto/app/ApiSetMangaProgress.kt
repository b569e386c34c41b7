/*
 * Sends manga progress as JSON with POST on the IO dispatcher and ignores the outcome. Every
 * exception, including encoding and network failures, is caught, so callers get no signal of
 * success or failure.
 */
package com.alneto.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Set manga progress via POST /api/manga-progress.
 * Errors are swallowed, never thrown. Blank volume/chapter are sent as "".
 */
suspend fun setMangaProgressRequest(mangaId: String, volume: String?, chapter: String?, status: String?) {
    withContext(Dispatchers.IO) {
        try {
            val body = Api.json.encodeToString(
                MangaProgressRequest.serializer(),
                MangaProgressRequest(
                    mangaId,
                    volume?.takeIf { it.isNotBlank() } ?: "",
                    chapter?.takeIf { it.isNotBlank() } ?: "",
                    status ?: ""
                )
            ).toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url("${Api.BASE_URL}/api/manga-progress")
                .post(body)
                .build()
            Api.client.newCall(request).execute().use { /* fire-and-forget */ }
        } catch (e: Exception) {
            /* silently swallow */
        }
    }
}
