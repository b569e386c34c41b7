package com.alneto.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

// Prefetches the voices and the direct stream of an episode in the
// background. Tapping consumes the in-flight request instead of
// starting a cold one.
object StreamPrefetch {

    /**
     * SupervisorJob keeps one failed prefetch from cancelling the others sharing this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cache = mutableMapOf<String, Deferred<PrefetchedStream>>()

    /**
     * Example: anime "abc", episode 3 gives key "abc:3".
     */
    private fun key(animeId: String, episode: Int) = "$animeId:$episode"

    fun prefetch(animeId: String, episode: Int) {
        // A repeat prefetch reuses the pending request; nothing is refetched until it is consumed.
        if (cache.containsKey(key(animeId, episode))) return
        cache[key(animeId, episode)] = scope.async {
            val voices = Api.getVoices(animeId, episode)
            // With no voices, no stream is requested and the bundle carries null language and
            // stream.
            val lang = voices.voices.firstOrNull() ?: return@async PrefetchedStream(voices, null, null, null)
            try {
                val stream = Api.getStreamDirect(animeId, episode, lang)
                PrefetchedStream(voices, lang, stream, null)
            } catch (e: Exception) {
                // A stream failure still returns the voices, with the error message in place of
                // the stream.
                PrefetchedStream(voices, lang, null, e.message)
            }
        }
    }

    // Returns the prefetched bundle if one is in flight, else null
    // (also null when the prefetch failed).
    suspend fun consume(animeId: String, episode: Int): PrefetchedStream? {
        // Removing makes each prefetch single-use: a second consume returns null.
        val deferred = cache.remove(key(animeId, episode)) ?: return null
        return try {
            deferred.await()
        } catch (e: Exception) {
            null
        }
    }
}
