package com.alneto.app

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeState

class AnimeDetailScreenLambda27(
    private val hazeState: HazeState,
    private val modifier: Modifier,
    private val callback2: Function1<Any?, Any?>,
    private val callback3: Function1<Any?, Any?>,
    private val text4: String,
    private val text5: String,
    private val callback6: Function1<Any?, Any?>,
    private val item: CommentItem,
    private val callback8: Function0<Any?>,
    private val flag9: Boolean,
    private val flag10: Boolean,
    private val callback11: Function0<Any?>,
    private val number12: Int,
    private val number13: Int,
    private val number14: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Compose passes the composer and an Int. Both are cast, so any other argument types throw
     * ClassCastException. Every call reuses the values captured at construction.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        animeDetailScreenBody27(
            hazeState,
            modifier,
            callback2,
            callback3,
            text4,
            text5,
            callback6,
            item,
            callback8,
            flag9,
            flag10,
            callback11,
            number12,
            number13,
            number14,
            p1 as Composer,
            p2 as Int
        )
}
