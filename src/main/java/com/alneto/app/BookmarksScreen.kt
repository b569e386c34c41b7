/*
 * Shows the user's bookmarks in one scrolling list. The list is fetched once, then shown as a
 * loading placeholder, a not-authenticated screen, an error message, or searchable cards.
 * BookmarksScreen keeps two remembered values: the load result and the search text. The search bar
 * writes the text, and each recomposition filters the loaded items by title with it. BookmarkCard
 * shows a cover, a title and an episodes/score line, and a tap passes the card's id up to
 * onItemClick.
 */
package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun BookmarksScreen(
    modifier: Modifier = Modifier,
    onItemClick: (animeId: String) -> Unit = {},
) {
    // Both values use remember, not rememberSaveable, so the load result and the query are lost
    // when the screen leaves composition.
    var state by remember { mutableStateOf<BookmarksState>(BookmarksState.Loading) }
    var query by remember { mutableStateOf("") }

    // The Unit key runs the fetch once per entry into composition. Nothing here retries after an
    // Error.
    LaunchedEffect(Unit) {
        state = try {
            val items = Api.getBookmarks()
            BookmarksState.Loaded(items)
        } catch (e: Exception) {
            // A failure whose message is exactly "not_authenticated" becomes its own state. Any
            // other exception becomes Error, with a fallback text when the message is null.
            if (e.message == "not_authenticated") BookmarksState.NotAuthenticated
            else BookmarksState.Error(e.message ?: "Неизвестная ошибка")
        }
    }

    // The 96dp bottom padding lets the last card scroll up past a 96dp strip at the bottom of the
    // screen.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        state = rememberLazyListState(),
        contentPadding = PaddingValues(bottom = 96.dp),
    ) {
        // Copying state into a local val allows the smart casts below, because Kotlin does not
        // smart-cast a delegated var.
        when (val s = state) {
            is BookmarksState.Loading -> item { LoadingPlaceholder() }

            is BookmarksState.NotAuthenticated -> item { NotAuthScreen() }

            is BookmarksState.Error -> item {
                Text(
                    text = "Не удалось загрузить закладки: ${s.message}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    color = vastTextMuted,
                    textAlign = TextAlign.Center,
                )
            }

            is BookmarksState.Loaded -> {
                // Поиск — не sticky, прокручивается вместе со списком.
                item { BookmarksSearchBar(query, onQueryChange = { query = it }) }

                // A null title counts as empty, so once the query is not blank it never matches.
                // For example, the query "nar" matches the title "Naruto" without regard to case.
                val filtered = if (query.isBlank()) s.items
                else s.items.filter { (it.title ?: "").contains(query, ignoreCase = true) }

                // The unfiltered list is checked first. So with no bookmarks at all, a typed query
                // still shows the plain empty placeholder, not the no-match one.
                if (s.items.isEmpty()) {
                    item { EmptyBookmarksPlaceholder() }
                } else if (filtered.isEmpty()) {
                    item { EmptyBookmarksPlaceholder(noMatch = true) }
                } else {
                    // Keys fall back from id to the position. LazyColumn requires each key to be
                    // unique within the list.
                    itemsIndexed(
                        filtered,
                        key = { i, it -> it.id ?: "at-$i" },
                    ) { _, item ->
                        BookmarkCard(
                            item = item,
                            onClick = { item.id?.let(onItemClick) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The search bar holds no state of its own. It shows the query passed in and reports every edit
 * back to the caller.
 */
@Composable
private fun BookmarksSearchBar(query: String, onQueryChange: (String) -> Unit) {
    TextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(24.dp)),
        placeholder = { Text("Поиск тайтлов…") },
        leadingIcon = {
            Icon(Icons.Default.Search, null, tint = vastTextMuted)
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // The clear button appears only while the query is non-empty. Clicking it sends ""
                // back through the same callback that typing uses.
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Default.Close, "Очистить", tint = vastTextMuted)
                }
            }
        },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = vastBgElevated,
            unfocusedContainerColor = vastBgElevated,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

@Composable
private fun BookmarkCard(item: BookmarkItem, onClick: () -> Unit = {}) {
    // Modifier order matters here. pressableCard comes first, so it wraps the outer 12/6dp padding
    // as well. clip comes before background and border with the same 14dp shape, so the fill keeps
    // the rounded corners.
    Row(
        modifier = Modifier
            .pressableCard(onClick = onClick)
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(vastBgElevated)
            .border(1.dp, vastBorder, RoundedCornerShape(14.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // With a width of 110dp and a 2:3 aspect ratio, the cover is 165dp tall. Crop fills that
        // box and cuts off whatever does not fit.
        AsyncImage(
            model = Api.resolveImageUrl(item.image),
            contentDescription = item.title,
            modifier = Modifier
                .width(110.dp)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(vastBg),
            contentScale = ContentScale.Crop,
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = item.title ?: "",
                color = vastText,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // The parts are joined only when both exist. Episodes 12 and score 8.5 give "12 эп. ·
            // 8.5 ★", and score alone gives "8.5 ★".
            val meta = buildString {
                item.episodes?.let { append("$it эп.") }
                item.score?.let {
                    if (isNotEmpty()) append(" · ")
                    append("$it ★")
                }
            }
            // When both values are null the string stays empty and the meta line is left out.
            if (meta.isNotEmpty()) {
                Text(meta, color = vastTextMuted, fontSize = 13.sp)
            }
        }
    }
}
