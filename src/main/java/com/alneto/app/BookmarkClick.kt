package com.alneto.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BookmarkClick(
    private val wasBookmarked: Boolean?,
    private val scope: CoroutineScope,
    private val shown: MutableState<Boolean>,
    private val animeId: String,
    private val title: String,
    private val image: String,
    private val episodes: String,
    private val score: String
) : Function0<Any?> {
    /**
     * Each call reruns the body with the values captured at construction. Later changes reach it
     * only through shown.
     */
    override fun invoke(): Any? = onBookmarkClick(
        wasBookmarked,
        scope,
        shown,
        animeId,
        title,
        image,
        episodes,
        score
    )
}

/**
 * The bookmark button's onClick: flips the shown state at once and sends the change, which
 * toggleBookmark reverts on failure. wasBookmarked is the bookmark state when the button was
 * composed, null while it is not known yet; a tap is ignored until then.
 */
internal fun onBookmarkClick(
    wasBookmarked: Boolean?,
    scope: CoroutineScope,
    shown: MutableState<Boolean>,
    animeId: String,
    title: String,
    image: String,
    episodes: String,
    score: String
) {
    if (wasBookmarked == null) return
    val next = !wasBookmarked
    shown.value = next
    scope.launch { toggleBookmark(next, animeId, title, image, episodes, score, shown) }
}
