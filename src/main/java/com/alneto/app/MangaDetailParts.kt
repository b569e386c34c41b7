package com.alneto.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Round "i" button beside the manga title; it opens the info sheet. */
@Composable
fun InfoCircleButton(onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(28.dp)
            .background(vastAccentSoft, CircleShape)
    ) {
        Icon(Icons.Outlined.Info, "Информация", Modifier.size(18.dp), tint = vastAccent)
    }
}

/**
 * One label/value row of the info sheet. Only rows marked copyable react to a tap: the value goes
 * to the system clipboard, so the original title can be pasted into a search elsewhere.
 */
@Composable
fun CopyableInfoRow(label: String, value: String, copyable: Boolean = true) {
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxWidth()
            .then(
                if (copyable) Modifier.clickable {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
                    Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                } else Modifier
            )
            .padding(vertical = 8.dp)
    ) {
        Text(label, color = vastTextMuted, fontSize = 12.sp)
        Text(value, color = vastText, fontSize = 14.sp)
    }
}

/**
 * Bookmark toggle of the manga detail. Manga bookmarks share the anime bookmark list (the only
 * bookmark endpoints), so the state comes from Api.getBookmarks and a tap goes through the anime
 * detail's bookmark click. The nullable fields are sent as "" because BookmarkItem is built from
 * plain strings there.
 */
@Composable
fun BookmarkButton(id: String, title: String, image: String?, episodes: String?, score: String?) {
    // Starts as not bookmarked; a failed load (e.g. signed out) leaves it that way. Until the load
    // has ended a tap is ignored, so its answer cannot overwrite the tap.
    val bookmarked = remember(id) { mutableStateOf(false) }
    val bookmarkChecked = remember(id) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(id) {
        bookmarked.value = try {
            Api.getBookmarks().any { it.id == id }
        } catch (e: Exception) {
            false
        }
        bookmarkChecked.value = true
    }
    val onClick = BookmarkClick(
        if (bookmarkChecked.value) bookmarked.value else null,
        scope, bookmarked, id, title, image ?: "", episodes ?: "", score ?: "",
    )
    val shape = RoundedCornerShape(999.dp)
    Box(
        Modifier
            .clip(shape)
            .background(if (bookmarked.value) vastAccent else vastAccentSoft)
            .border(1.dp, vastAccent.copy(0.5f), shape)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(
            if (bookmarked.value) "В закладках" else "В закладки",
            color = if (bookmarked.value) vastBg else vastAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
