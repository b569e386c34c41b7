/*
 * Posts a verification code as JSON on the IO dispatcher and returns nothing on success. It throws
 * IOException for a missing body or a non-success status.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun verifyCodeRequest(
    code: String
) = withContext(Dispatchers.IO) {
    val body = Api.json.encodeToString(
        VerifyCodeRequest.serializer(),
        VerifyCodeRequest(code = code)
    )

    val request = Request.Builder()
        .url("${Api.BASE_URL}/api/auth/verify-code")
        .post(body.toRequestBody("application/json".toMediaType()))
        .build()

    // The body is read before the status check, so a missing body throws "Пустой ответ" even when
    // the status is an error.
    Api.client.newCall(request).execute().use { response ->
        val bodyText = response.body?.string()
            ?: throw IOException("Пустой ответ")

        // An unparsable body still falls through to the generic error below
        val parsed = try {
            Api.json.decodeFromString<CodeApiResponse>(bodyText)
        } catch (_: Exception) {
            null
        }

        if (!response.isSuccessful) {
            // The server's error text becomes the message; for example, a 400 whose JSON has no
            // error field yields unknown_error.
            throw IOException(parsed?.error ?: "unknown_error")
        }
    }
}
