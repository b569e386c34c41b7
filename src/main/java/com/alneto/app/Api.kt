/*
 * Api is a single shared gateway to one web server: it builds page, player and reader URLs from
 * BASE_URL and exposes each server call as a suspend function. Each function runs its blocking
 * work on Dispatchers.IO. Most of them hand off to request helpers named after them. The
 * watch-time, add-bookmark and add-comment calls build JSON POST requests inline, using the shared
 * OkHttp client and Json instance. HTTP failures reach callers as IOException thrown from the
 * coroutine.
 */
package com.alneto.app

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object Api {
    // One site for every request and web page; the JVM property "alneto.baseUrl" points it at another
    // server (unset on a device, so the real site stays the default).
    internal val BASE_URL: String = System.getProperty("alneto.baseUrl") ?: "https://media-portal.example"

    /**
     * Null, empty or whitespace-only paths give null. Anything starting with "http", which
     * includes "https", is returned unchanged. Other paths are appended straight to BASE_URL with
     * no slash added, so "/img/a.jpg" becomes BASE_URL + "/img/a.jpg", while "img/a.jpg" would be
     * joined with no separator.
     */
    fun resolveImageUrl(path: String?): String? {
        if (path.isNullOrBlank()) return null
        return if (path.startsWith("http")) path else "$BASE_URL$path"
    }

    fun watchUrl(animeId: String, episode: Int) = "$BASE_URL/watch/$animeId/$episode"

    /**
     * Each non-null Voice field becomes a URL-encoded query parameter, in the fixed order
     * translation_id, label, player, and null fields are dropped. For example, translation_id
     * "12", a null label and player "a b" give "?translation_id=12&player=a+b", because URLEncoder
     * turns a space into a plus.
     */
    fun playerEmbedUrl(animeId: String, episode: Int, voice: Voice): String {
        val params = buildList {
            voice.translation_id?.let { add("translation_id=" + URLEncoder.encode(it, "UTF-8")) }
            voice.label?.let { add("label=" + URLEncoder.encode(it, "UTF-8")) }
            voice.player?.let { add("player=" + URLEncoder.encode(it, "UTF-8")) }
        }
        // When all three fields are null the query is empty, so the result is just
        // BASE_URL/player/animeId/episode with no trailing "?".
        val query = if (params.isEmpty()) "" else "?" + params.joinToString("&")
        return "$BASE_URL/player/$animeId/$episode$query"
    }

    // --- HTTP ---
    internal val client = OkHttpClient.Builder()
        .cookieJar(WebViewCookieJar())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * ignoreUnknownKeys lets responses carry fields the data classes lack. With coerceInputValues,
     * a null sent for a non-nullable property that has a default, or an unknown enum value, falls
     * back to that default instead of failing decoding.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    // --- Публичные suspend API ---

    suspend fun getUpdates(): List<UpdateItem> = withContext(Dispatchers.IO) { updatesRequest() }
    suspend fun search(query: String): List<SearchResult> = withContext(Dispatchers.IO) { searchRequest(query) }
    suspend fun searchManga(query: String): List<MangaSearchResult> = withContext(Dispatchers.IO) { searchMangaRequest(query) }
    suspend fun getAnimeUpdatesPage(page: Int): AnimeUpdatesPageResponse = withContext(Dispatchers.IO) { animeUpdatesPageRequest(page) }
    suspend fun getMangaUpdatesPage(page: Int): MangaUpdatesPageResponse = withContext(Dispatchers.IO) { mangaUpdatesPageRequest(page) }
    suspend fun getAnimeDetail(animeId: String): AnimeDetailResponse =
        withContext(Dispatchers.IO) { animeDetailRequest(animeId) }
    suspend fun getVoices(animeId: String, episode: Int): VoicesResponse =
        withContext(Dispatchers.IO) { voicesRequest(animeId, episode) }
    suspend fun getEpisodePreview(animeId: String, episode: Int): EpisodePreviewResponse =
        withContext(Dispatchers.IO) { episodePreviewRequest(animeId, episode) }
    suspend fun getDiscover(): DiscoverResponse = withContext(Dispatchers.IO) { discoverRequest() }

    suspend fun getStreamDirect(animeId: String, episode: Int, voice: Voice): StreamDirectResponse =
        withContext(Dispatchers.IO) { streamDirectRequest(animeId, episode, voice) }

    // --- Watch time ---

    suspend fun addWatchTime(seconds: Int) = withContext(Dispatchers.IO) {
        // The seconds value is wrapped in WatchTimeRequest and sent as a JSON POST. On success the
        // response body is ignored; any non-2xx status throws IOException carrying the code.
        val body = json.encodeToString(WatchTimeRequest(seconds))
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/watch-time").post(body).build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        }
    }

    // --- Profile / bookmarks / rating / comments ---

    suspend fun getProfile(): ProfileResponse = withContext(Dispatchers.IO) { profileRequest() }
    suspend fun getBookmarks(): List<BookmarkItem> = withContext(Dispatchers.IO) { bookmarksRequest() }

    /**
     * The whole BookmarkItem is serialized as the request body. Only the status matters: non-2xx
     * throws, and the body is never read.
     */
    suspend fun addBookmark(item: BookmarkItem) = withContext(Dispatchers.IO) {
        val body = json.encodeToString(item).toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/bookmarks").post(body).build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
        }
    }

    suspend fun removeBookmark(animeId: String) = withContext(Dispatchers.IO) { removeBookmarkRequest(animeId) }
    /**
     * The helper takes status before animeId, so the arguments are passed in swapped order here;
     * keep that order if either signature changes.
     */
    suspend fun setBookmarkStatus(animeId: String, status: String) = withContext(Dispatchers.IO) { setBookmarkStatusRequest(status, animeId) }

    suspend fun getAnimeRating(animeId: String) = withContext(Dispatchers.IO) { animeRatingRequest(animeId) }
    /**
     * As with the bookmark status, the helper receives score first and animeId second.
     */
    suspend fun setAnimeRating(animeId: String, score: Int) = withContext(Dispatchers.IO) { setAnimeRatingRequest(score, animeId) }
    suspend fun deleteAnimeRating(animeId: String) = withContext(Dispatchers.IO) { deleteAnimeRatingRequest(animeId) }
    suspend fun getAnimeListStats(animeId: String) = withContext(Dispatchers.IO) { animeListStatsRequest(animeId) }

    suspend fun getComments(animeId: String): CommentsResponse =
        withContext(Dispatchers.IO) { commentsRequest(animeId) }

    /**
     * parentId defaults to null, which sends a top-level comment; a non-null value sends a reply
     * to that comment.
     */
    suspend fun addComment(animeId: String, content: String, parentId: Int? = null): Int = withContext(Dispatchers.IO) {
        val body = json.encodeToString(AddCommentRequest(content, parentId)).toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/comments/$animeId").post(body).build()
        client.newCall(req).execute().use { resp ->
            if (resp.code == 401) throw IOException("not_authenticated")
            // The body is read before the success check, so a missing body fails as "Пустой ответ"
            // even when the status is an error.
            val text = resp.body?.string() ?: throw IOException("Пустой ответ")
            if (!resp.isSuccessful) throw IOException("Ошибка сервера: ${resp.code}")
            // If the response has no id, -1 is returned instead of throwing.
            json.decodeFromString<AddCommentResponse>(text).id ?: -1
        }
    }

    suspend fun updateComment(commentId: Int, content: String) = withContext(Dispatchers.IO) {
        updateCommentRequest(content, commentId)
    }

    suspend fun deleteComment(commentId: Int) = withContext(Dispatchers.IO) { deleteCommentRequest(commentId) }
    suspend fun likeComment(commentId: Int) = withContext(Dispatchers.IO) { likeCommentRequest(commentId) }
    suspend fun unlikeComment(commentId: Int) = withContext(Dispatchers.IO) { unlikeCommentRequest(commentId) }

    // --- Verification code ---
    suspend fun verifyCode(code: String) = withContext(Dispatchers.IO) { verifyCodeRequest(code) }
    suspend fun resendCode() = withContext(Dispatchers.IO) { resendCodeRequest() }
    suspend fun getPendingEmail(): String = withContext(Dispatchers.IO) { pendingEmailRequest() }

    // --- Manga ---
    suspend fun getMangaDetail(mangaId: String): MangaDetailResponse =
        withContext(Dispatchers.IO) { mangaDetailRequest(mangaId) }

    /**
     * A null or blank volume or number falls back to "1", so mangaReadUrl("x", null, "") gives
     * BASE_URL/manga/x/read/1/1.
     */
    fun mangaReadUrl(mangaId: String, volume: String?, number: String?): String {
        val vol = volume?.takeIf { it.isNotBlank() } ?: "1"
        val num = number?.takeIf { it.isNotBlank() } ?: "1"
        return "$BASE_URL/manga/$mangaId/read/$vol/$num"
    }
    suspend fun getMangaChapterPages(mangaId: String, volume: String?, number: String?): MangaChapterPagesResponse =
        withContext(Dispatchers.IO) { mangaChapterPagesRequest(mangaId, volume, number) }
    suspend fun setMangaProgress(mangaId: String, volume: String, chapter: String, status: String) =
        withContext(Dispatchers.IO) { setMangaProgressRequest(mangaId, volume, chapter, status) }
}
