package com.alneto.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeState

/**
 * One comment row of the anime detail screen, with the callbacks bound for that comment:
 * onReply replies, onEdit starts editing, onDelete deletes, onLike likes and onUnlike unlikes;
 * authorName is the author's name and dateText the date; isMine marks the viewer's own comment
 * and isEditing the one being edited.
 */
class CommentRowContent(
    private val hazeState: HazeState,
    private val modifier: Modifier,
    private val onReply: (CommentItem) -> Unit,
    private val onEdit: (CommentItem) -> Unit,
    private val authorName: String,
    private val dateText: String,
    private val onDelete: (CommentItem) -> Unit,
    private val comment: CommentItem,
    private val onLike: () -> Unit,
    private val isMine: Boolean,
    private val isEditing: Boolean,
    private val onUnlike: () -> Unit
) {
    /**
     * Every call reuses the values captured at construction.
     */
    @Composable
    operator fun invoke() =
        CommentRow(
            hazeState,
            modifier,
            onReply,
            onEdit,
            authorName,
            dateText,
            onDelete,
            comment,
            onLike,
            isMine,
            isEditing,
            onUnlike
        )
}
