package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Reads one chapter: its pages top to bottom, with the previous/next chapter below. A chapter
 * change comes back from the activity as new volume/number, which reloads everything here.
 */
@Composable
fun MangaReaderScreen(
    mangaId: String,
    volume: String?,
    number: String?,
    onBack: () -> Unit,
    onNavigateChapter: (String?, String?) -> Unit
) {
    val state = remember(mangaId, volume, number) { mutableStateOf<ReaderState>(ReaderState.Loading) }
    LaunchedEffect(mangaId, volume, number) {
        try {
            state.value = ReaderState.Loaded(Api.getMangaChapterPages(mangaId, volume, number))
        } catch (e: Exception) {
            state.value = ReaderState.Error(e.message ?: "Неизвестная ошибка")
            return@LaunchedEffect
        }
        // Saved under the chapter's own volume/number, as the detail screen passed them, not the
        // "1" the pages request substitutes for a blank one: the detail looks the badge up under
        // "${volume ?: ""}:${number ?: ""}", which is what the server stores for these values.
        Api.setMangaProgress(mangaId, volume ?: "", number ?: "", "read")
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(vastBg)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .size(28.dp)
                    .background(Color.Black.copy(0.35f), CircleShape)
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", Modifier.size(18.dp), tint = Color.White)
            }
            Spacer(Modifier.width(14.dp))
            // Same wording as the detail's chapter rows, with a dash for a missing value.
            Text(
                "Том ${volume ?: "—"} · Глава ${number ?: "—"}",
                color = vastText,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Box(Modifier.weight(1f).fillMaxWidth(), Alignment.Center) {
            when (val s = state.value) {
                is ReaderState.Loading -> CircularProgressIndicator()
                is ReaderState.Error -> Text(
                    "Не удалось загрузить главу: ${s.message}",
                    Modifier.padding(24.dp),
                    color = vastTextMuted,
                    textAlign = TextAlign.Center
                )
                is ReaderState.Loaded -> {
                    if (s.data.pages.isEmpty()) {
                        Text("В главе нет страниц", color = vastTextMuted)
                    } else {
                        // A chapter change passes through Loading, which drops this list and its
                        // scroll position, so the next chapter starts at its first page.
                        LazyColumn(Modifier.fillMaxSize()) {
                            // Keyed by position: two pages may share an image URL.
                            itemsIndexed(s.data.pages) { i, page ->
                                AsyncImage(
                                    model = Api.resolveImageUrl(page.url),
                                    contentDescription = "Страница ${i + 1}",
                                    // A page holds its place before its image arrives: the list takes
                                    // zero-height leading pages as scrolled past and would open the
                                    // chapter at whichever page loaded first.
                                    modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp),
                                    contentScale = ContentScale.FillWidth
                                )
                            }
                        }
                    }
                }
            }
        }
        val data = (state.value as? ReaderState.Loaded)?.data
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ChapterNavButton("← Пред. глава", data?.prev, onNavigateChapter, Modifier.weight(1f))
            ChapterNavButton("След. глава →", data?.next, onNavigateChapter, Modifier.weight(1f))
        }
    }
}

// Disabled while the chapter loads and when the server names no chapter on that side.
@Composable
private fun ChapterNavButton(
    text: String,
    ref: MangaChapterRef?,
    onNavigateChapter: (String?, String?) -> Unit,
    modifier: Modifier
) {
    OutlinedButton(
        onClick = { ref?.let { onNavigateChapter(it.volume, it.number) } },
        modifier = modifier,
        enabled = ref != null,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = vastAccent)
    ) { Text(text, fontSize = 13.sp, maxLines = 1) }
}
