/*
 * Asks the server to resend the verification code with an empty POST on the IO dispatcher. It
 * returns nothing on success and throws IOException otherwise.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Повторно отправить код верификации.
 * POST /api/auth/resend-code (без тела)
 */
suspend fun resendCodeRequest() {
    withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${Api.BASE_URL}/api/auth/resend-code")
            .post("".toRequestBody(null))
            .build()

        Api.client.newCall(request).execute().use { response ->
            val respStr = response.body?.string() ?: throw IOException("Пустой ответ")

            // Parsing is tried before the status check, and any parse failure gives null. A
            // non-JSON error body therefore still ends in an IOException with unknown_error rather
            // than a serialization exception. A missing body throws before either step.
            val apiResponse = try {
                Api.json.decodeFromString<CodeApiResponse>(respStr)
            } catch (e: Exception) {
                null
            }

            if (!response.isSuccessful) {
                val error = apiResponse?.error ?: "unknown_error"
                throw IOException(error)
            }
        }
    }
}
