/*
 * Draws one comment card: a blurred, rounded panel with a header of avatar, name and date, then
 * the text, then a row of tappable text actions. The row holds no state of its own. The heart, the
 * count and the accent outline come only from comment and the flags passed in, and each action
 * just forwards the tap to its callback, so the caller must supply a new comment for any change to
 * show.
 */
package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * One comment of the anime detail screen: avatar, author, date, text, and its actions. Replies are
 * separate rows that the caller indents through modifier. Edit and delete are offered only on the
 * viewer's own comments; the card is outlined in the accent colour while it is being edited.
 */
@Composable
internal fun CommentRow(
    hazeState: HazeState,
    modifier: Modifier,
    onReply: (CommentItem) -> Unit,
    onEdit: (CommentItem) -> Unit,
    authorName: String,
    dateText: String,
    onDelete: (CommentItem) -> Unit,
    comment: CommentItem,
    onLike: () -> Unit,
    isMine: Boolean,
    isEditing: Boolean,
    onUnlike: () -> Unit,
) {
    // One shape serves both the clip and the border, so the blur and the outline follow the same
    // 14dp corners.
    val shape = RoundedCornerShape(14.dp)
    // liked_by_me is a number (0/1), not a boolean.
    val liked = comment.liked_by_me == 1
    // Modifier order matters: the bottom padding comes before the clip, so it is a gap between
    // cards, not part of the card. The clip comes before hazeEffect, so the blur stays inside the
    // rounded corners. The inner 12dp padding comes last, so it insets the content and not the
    // border.
    Column(
        modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(shape)
            // Frosted card over the screen's poster backdrop.
            .hazeEffect(hazeState, HazeStyle(vastBg, listOf(HazeTint(vastBgElevated.copy(alpha = 0.8f))), 16.dp, 0f))
            .border(1.dp, if (isEditing) vastAccent else vastBorder, shape)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The elevated background fills the circle while the avatar loads or when there is
            // none.
            AsyncImage(
                model = Api.resolveImageUrl(comment.user_avatar),
                contentDescription = null,
                modifier = Modifier.size(28.dp).clip(CircleShape).background(vastBgElevated),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the name all width left over after the avatar and date, and
            // maxLines 1 keeps a long name from pushing the date off the row.
            Text(
                authorName,
                Modifier.weight(1f),
                color = vastText,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
            Text(dateText, color = vastTextMuted, fontSize = 11.sp, maxLines = 1)
        }
        // A null content draws as an empty line instead of failing.
        Text(
            comment.content.orEmpty(),
            Modifier.padding(top = 6.dp),
            color = vastText,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Example: liked_by_me 1 with like_count 5 shows "♥ 5", and a tap calls onUnlike;
            // liked_by_me 0 with a null count shows "♡ 0", and a tap calls onLike. The number is
            // not changed here.
            CommentAction(if (liked) "♥ ${comment.like_count ?: 0}" else "♡ ${comment.like_count ?: 0}") {
                if (liked) onUnlike() else onLike()
            }
            // The whole comment goes to onReply, so the caller can tell which comment the reply
            // answers.
            CommentAction("Ответить") { onReply(comment) }
            if (isMine) {
                CommentAction("Изменить") { onEdit(comment) }
                CommentAction("Удалить") { onDelete(comment) }
            }
        }
    }
}

/**
 * The entire text is the tap target, with no extra padding, so each action is only as large as its
 * label.
 */
@Composable
private fun CommentAction(text: String, onClick: () -> Unit) {
    Text(
        text,
        Modifier.clickable(onClick = onClick),
        color = vastAccent,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}
