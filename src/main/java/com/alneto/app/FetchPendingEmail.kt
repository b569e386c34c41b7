/*
 * Fetches the email address waiting for confirmation on the IO dispatcher and returns it; any
 * failed status or missing email becomes an IOException.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun pendingEmailRequest(): String = withContext(Dispatchers.IO) {
    val request = Request.Builder().url("${Api.BASE_URL}/api/auth/pending-email").get().build()
    Api.client.newCall(request).execute().use { response ->
        val responseBody = response.body?.string() ?: throw IOException("Пустой ответ")
        // A body that cannot be decoded turns into null, so the thrown message is the server's
        // error field when there is one and "unknown_error" otherwise, even for a successful
        // status.
        val body = try {
            Api.json.decodeFromString<PendingEmailResponse>(responseBody)
        } catch (e: Exception) {
            null
        }
        val email = body?.email
        if (!response.isSuccessful || email == null) {
            throw IOException(body?.error ?: "unknown_error")
        }
        email
    }
}
