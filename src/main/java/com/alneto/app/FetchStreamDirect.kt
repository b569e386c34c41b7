/*
 * Requests playback data for one episode in one voice. The query is built with HttpUrl, so every
 * value is percent-encoded, and the decoded response is returned unless it reports an error.
 */
package com.alneto.app

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

internal suspend fun streamDirectRequest(animeId: String, episode: Int, voice: Voice): StreamDirectResponse = withContext(Dispatchers.IO) {
    val url = "${Api.BASE_URL}/api/stream-direct".toHttpUrl().newBuilder()
        .addQueryParameter("anime_id", animeId)
        .addQueryParameter("episode", episode.toString())
        .apply {
            voice.translation_id?.let { addQueryParameter("translation_id", it) }
            voice.player?.let { addQueryParameter("player", it) }
            voice.embed?.let { addQueryParameter("embed_url", it) }
        }
        .build()

    val request = Request.Builder().url(url).build()
    Api.client.newCall(request).execute().use { response ->
        val bodyStr = response.body?.string() ?: throw IOException("Пустой ответ сервера")
        // The HTTP status is never checked here; failure is recognised only through the error
        // field, and a body that does not decode throws the decoding exception instead.
        Api.json.decodeFromString<StreamDirectResponse>(bodyStr).also {
            if (it.error != null) throw IOException(it.error)
        }
    }
}
