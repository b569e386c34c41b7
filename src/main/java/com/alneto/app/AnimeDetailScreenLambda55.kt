package com.alneto.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AnimeDetailScreenLambda55(
    private val flag: Boolean?,
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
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
