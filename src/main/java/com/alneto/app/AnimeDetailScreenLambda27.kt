package com.alneto.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeState

/**
 * One comment row of the anime detail screen, with the callbacks bound for that comment:
 * callback2 replies, callback3 starts editing, callback6 deletes, callback8 likes and callback11
 * unlikes; text4 is the author's name and text5 the date; flag9 marks the viewer's own comment and
 * flag10 the one being edited.
 */
class AnimeDetailScreenLambda27(
    private val hazeState: HazeState,
    private val modifier: Modifier,
    private val callback2: (CommentItem) -> Unit,
    private val callback3: (CommentItem) -> Unit,
    private val text4: String,
    private val text5: String,
    private val callback6: (CommentItem) -> Unit,
    private val item: CommentItem,
    private val callback8: () -> Unit,
    private val flag9: Boolean,
    private val flag10: Boolean,
    private val callback11: () -> Unit
) {
    /**
     * Every call reuses the values captured at construction.
     */
    @Composable
    operator fun invoke() =
        CommentRow(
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
            callback11
        )
}
