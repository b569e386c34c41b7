package com.alneto.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AnimeDetailScreenLambda55(
    private val flag: Boolean?,
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
    private val text1: String,
    private val text2: String,
    private val text3: String,
    private val text4: String,
    private val text5: String
) : Function0<Any?> {
    /**
     * Each call reruns the body with the values captured at construction. Later changes reach it
     * only through state.
     */
    override fun invoke(): Any? = animeDetailScreenBody55(
        flag,
        scope,
        state,
        text1,
        text2,
        text3,
        text4,
        text5
    )
}

/**
 * The bookmark button's onClick: flips the shown state at once and sends the change, which
 * toggleBookmark reverts on failure. flag is the bookmark state when the button was composed, null
 * while it is not known yet; a tap is ignored until then.
 */
internal fun animeDetailScreenBody55(
    flag: Boolean?,
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    animeId: String,
    title: String,
    image: String,
    episodes: String,
    score: String
) {
    if (flag == null) return
    val next = !flag
    state.value = next
    scope.launch { toggleBookmark(next, animeId, title, image, episodes, score, state) }
}
