package com.alneto.app

import androidx.compose.runtime.MutableState

// Sends the bookmark change; on failure the shown state is reverted
internal suspend fun toggleBookmark(
    next: Boolean,
    animeId: String,
    title: String,
    image: String,
    episodes: String,
    score: String,
    bookmarked: MutableState<Boolean>,
) {
    try {
        // Adding sends the full item; removing needs only animeId.
        if (next)
            Api.addBookmark(
                BookmarkItem(
                    id = animeId,
                    title = title,
                    image = image,
                    episodes = episodes,
                    score = score,
                )
            )
        else Api.removeBookmark(animeId)
        // The cached profile's bookmark count is stale now; the Profile tab reloads it.
        TabPrefetch.clearProfile()
    } catch (e: Exception) {
        // The exception is swallowed here; a successful call never touches bookmarked.
        bookmarked.value = !next
    }
}
