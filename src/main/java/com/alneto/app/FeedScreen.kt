/*
 * Renders a single scrolling list with a search field, anime/manga tabs and one content section
 * below them. All screen state lives in remembered variables in FeedScreen. A one-time effect
 * loads the base anime feed and the first manga page. A keyed effect waits 350 ms after each query
 * or tab change, then searches the selected tab. Two paging effects watch how near the user has
 * scrolled to the end and append the next page to whichever feed is showing. The LazyColumn picks
 * one of four sections from two inputs: the selected tab, and whether the query is blank. The
 * helper composables below draw the search field, the tab underline and the cards.
 */
package com.alneto.app

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

private const val ANIME_SCROLL_LAST_PAGE = 6

/**
 * Both callbacks receive the tapped entry's id. The screen keeps no navigation state of its own,
 * so what a tap does is left entirely to the caller.
 */
@Composable
fun FeedScreen(
    modifier: Modifier = Modifier,
    onAnimeClick: (String) -> Unit = {},
    onMangaClick: (String) -> Unit = {}
) {
    // Holds the base anime feed. It is set only by the first effect, so appended pages never
    // change it.
    var feedState by remember { mutableStateOf<FeedState>(FeedState.Loading) }
    var query by remember { mutableStateOf("") }
    var searchTab by remember { mutableStateOf(SearchTab.ANIME) }
    var searchState by remember { mutableStateOf<SearchState>(SearchState.Idle) }
    var mangaSearchState by remember { mutableStateOf<MangaSearchState>(MangaSearchState.Idle) }
    // Anime pages fetched after the base feed are kept here, apart from feedState. The anime
    // section renders the base items first and then these.
    var animeItems by remember { mutableStateOf<List<UpdateItem>>(emptyList()) }
    // The first appended request asks for page animePage + 1, which is page 5. After that, each
    // successful response overwrites this with the page number the server reports.
    var animePage by remember { mutableStateOf(4) }
    var animeHasMore by remember { mutableStateOf(true) }
    // This only drives the bottom spinner. No effect reads it, so it never blocks or starts a
    // request.
    var animeLoadingMore by remember { mutableStateOf(false) }
    var mangaFeedState by remember { mutableStateOf<MangaFeedState>(MangaFeedState.Loading) }
    // Overwritten by initial.page once the first manga page arrives. Paging then continues from
    // whatever number the server returned.
    var mangaFeedPage by remember { mutableStateOf(0) }
    var mangaFeedHasMore by remember { mutableStateOf(true) }
    var mangaFeedLoadingMore by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once per composition of the screen. The manga request starts
    // only after the anime request has finished or failed. A failure of either one becomes an
    // Error state that carries the exception message, or a fixed fallback text when the message is
    // null.
    LaunchedEffect(Unit) {
        feedState = try {
            FeedState.Loaded(Api.getUpdates())
        } catch (e: Exception) {
            FeedState.Error(e.message ?: "Неизвестная ошибка")
        }

        // Unlike the anime feed, this load also seeds the page counter and the has_more flag. The
        // manga paging effect continues from those values.
        mangaFeedState = try {
            val initial = Api.getMangaUpdatesPage(1)
            mangaFeedPage = initial.page
            mangaFeedHasMore = initial.has_more
            MangaFeedState.Loaded(initial.items)
        } catch (e: Exception) {
            MangaFeedState.Error(e.message ?: "Неизвестная ошибка")
        }
    }

    // A new query or tab cancels the running coroutine, including one waiting in delay. Only the
    // last query typed within 350 ms of the previous keystroke reaches the Api, which makes this a
    // debounce.
    LaunchedEffect(query, searchTab) {
        // A blank query resets both tabs' results to Idle, so switching tabs never shows a stale
        // result.
        if (query.isBlank()) {
            searchState = SearchState.Idle
            mangaSearchState = MangaSearchState.Idle
            return@LaunchedEffect
        }
        // Any tab other than ANIME searches manga. Only the selected tab's state is updated, so
        // the other tab keeps its last result until it is selected again, which re-runs the
        // search.
        if (searchTab != SearchTab.ANIME) {
            mangaSearchState = MangaSearchState.Loading
            delay(350)
            mangaSearchState = try {
                MangaSearchState.Loaded(Api.searchManga(query))
            } catch (e: Exception) {
                MangaSearchState.Error(e.message ?: "Неизвестная ошибка")
            }
        } else {
            searchState = SearchState.Loading
            delay(350)
            searchState = try {
                SearchState.Loaded(Api.search(query))
            } catch (e: Exception) {
                SearchState.Error(e.message ?: "Неизвестная ошибка")
            }
        }
    }

    // This one state object is shared by the LazyColumn and by shouldLoadMore. The paging trigger
    // therefore sees the real layout, including the search bar, tab row and spinner items.
    val listState = rememberLazyListState()

    // Detect when user reaches bottom
    val shouldLoadMore by remember {
        derivedStateOf {
            // Example: 30 items in the list and the last visible index is 25, so 25 >= 30 - 5 and
            // paging is triggered. With fewer than 5 items the threshold is negative, so any
            // visible item triggers it. A list with no visible items falls back to index 0.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && lastVisible >= (total - 5)
        }
    }

    // Auto-load more anime updates. Keyed on the page number, not on the loading flag it sets
    // itself, so a loaded page can trigger the next one without the effect cancelling its request.
    LaunchedEffect(shouldLoadMore, query, searchTab, animeHasMore, animePage) {
        // Appending runs only with the anime tab selected, no query, and the base feed loaded.
        // hasMore stops it after the last page. A page in flight is not asked for twice: only a
        // key change restarts the effect, and that cancels the running request first.
        if (query.isBlank() && searchTab == SearchTab.ANIME && shouldLoadMore && animeHasMore && feedState is FeedState.Loaded) {
            // Set before the request so the spinner row is added on the next frame. That row
            // raises totalItemsCount by one.
            animeLoadingMore = true
            try {
                val nextPage = Api.getAnimeUpdatesPage(animePage + 1)
                // Entries without an id, or with one already shown (the feed may have shifted
                // since the earlier pages), are dropped. The others are rebuilt with only id,
                // image, title, score and episodes, so appended cards never show a description.
                val shownIds = ((feedState as? FeedState.Loaded)?.items.orEmpty() + animeItems).mapTo(HashSet()) { it.id }
                // HashSet.add returns false for an id already in the set, so a duplicate within
                // the same page is dropped too.
                animeItems = animeItems + nextPage.items.filter { it.id != null && shownIds.add(it.id) }.map { u ->
                    UpdateItem(u.id, null, u.image, u.title, null, null, null, u.score, u.episodes, null)
                }
                // Changing animePage restarts this effect. Example: page 4 gives a request for 5,
                // the server answers page 5 with has_more true, and animePage becomes 5. If
                // shouldLoadMore is still true, the restarted effect asks for page 6. The
                // assignments that follow run without suspending, so this run finishes before the
                // restart.
                animePage = nextPage.page
                // Once has_more is false, this effect's condition fails on every restart and no
                // further anime pages are requested.
                animeHasMore = nextPage.has_more
            } catch (e: Exception) {
                // A cancelled load (new query, tab or scroll) is not an error and keeps paging on.
                if (e is CancellationException) throw e
                // stop loading on error
                animeHasMore = false
            } finally {
                // Runs on success, error and cancellation, so the spinner row never outlives its
                // request.
                animeLoadingMore = false
            }
        }
    }

    // Auto-load more manga updates
    LaunchedEffect(shouldLoadMore, query, searchTab, mangaFeedHasMore, mangaFeedState) {
        // This effect is keyed on mangaFeedState rather than on the page number. Each successful
        // append replaces that state, which restarts the effect so the next page can load while
        // the user is still near the end. It also waits for the initial load, because the
        // condition requires Loaded.
        if (query.isBlank() && searchTab == SearchTab.MANGA && shouldLoadMore && mangaFeedHasMore && mangaFeedState is MangaFeedState.Loaded) {
            mangaFeedLoadingMore = true
            try {
                val nextPage = Api.getMangaUpdatesPage(mangaFeedPage + 1)
                // Reads the list current at response time, so the new page is added after
                // everything already shown; a manga already shown is not added again.
                val currentItems = (mangaFeedState as? MangaFeedState.Loaded)?.items ?: emptyList()
                val shownIds = currentItems.mapTo(HashSet()) { it.id }
                // Unlike the anime feed, entries with a null id are kept here. Only non-null ids
                // already on screen, or repeated within this page, are filtered out.
                mangaFeedState = MangaFeedState.Loaded(currentItems + nextPage.items.filter { it.id == null || shownIds.add(it.id) })
                mangaFeedPage = nextPage.page
                mangaFeedHasMore = nextPage.has_more
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // After a failed page no more manga pages are requested, and the items already
                // shown stay on screen.
                mangaFeedHasMore = false
            } finally {
                mangaFeedLoadingMore = false
            }
        }
    }

    // Items 0 and 1 are always the search bar and tab row, so both scroll away with the content.
    // The 96 dp bottom padding keeps the last card clear of anything the caller draws over the
    // bottom of the screen.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        state = listState,
        contentPadding = PaddingValues(bottom = 96.dp)
    ) {
        item {
            SearchBar(
                query = query,
                onQueryChange = { query = it },
                hint = "Поиск"
            )
        }
        item {
            SearchTabs(
                tab = searchTab,
                onTabSelected = { searchTab = it }
            )
        }

        // The tab picks the content type, and a blank query picks the feed over search results.
        // Exactly one of the four when blocks contributes items below the tab row.
        if (searchTab == SearchTab.ANIME) {
            if (query.isBlank()) {
                when (val f = feedState) {
                    is FeedState.Loading -> item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = vastAccent)
                        }
                    }
                    is FeedState.Error -> item {
                        Text(f.message, color = vastTextMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                    }
                    is FeedState.Loaded -> {
                        // Base feed entries come first, then appended pages in load order. Keys
                        // stay stable as pages are added, so scroll position is kept.
                        val all = f.items + animeItems
                        // The key falls back from id to the position, so entries without an id
                        // still get a key of their own.
                        itemsIndexed(all, key = { i, it -> it.id ?: "at-$i" }) { _, item ->
                            UpdateCard(item, onClick = { onAnimeClick(item.id ?: "") })
                        }
                        if (animeLoadingMore) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(color = vastAccent)
                                }
                            }
                        }
                    }
                }
            } else {
                // Idle adds no rows here, so the list shows only the search bar and tabs until
                // Loading is set.
                when (val s = searchState) {
                    is SearchState.Idle -> {}
                    is SearchState.Loading -> item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = vastAccent)
                        }
                    }
                    is SearchState.Error -> item {
                        Text(s.message, color = vastTextMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                    }
                    is SearchState.Loaded -> {
                        // An empty result gets its own message row, which keeps it distinct from
                        // an Error.
                        if (s.items.isEmpty()) {
                            item {
                                Text("Ничего не найдено", color = vastTextMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                            }
                        } else {
                            itemsIndexed(s.items, key = { i, it -> it.id ?: "at-$i" }) { _, result ->
                                SearchResultCard(result, onClick = { onAnimeClick(result.id ?: "") })
                            }
                        }
                    }
                }
            }
        } else {
            if (query.isBlank()) {
                // The whole manga feed, initial page plus appended pages, lives inside the Loaded
                // state. That is why the paging effect rebuilds the state on every append.
                when (val m = mangaFeedState) {
                    is MangaFeedState.Loading -> item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = vastAccent)
                        }
                    }
                    is MangaFeedState.Error -> item {
                        Text(m.message, color = vastTextMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                    }
                    is MangaFeedState.Loaded -> {
                        itemsIndexed(m.items, key = { i, it -> it.id ?: "at-$i" }) { _, item ->
                            MangaUpdateCard(item, onClick = { onMangaClick(item.id ?: "") })
                        }
                        if (mangaFeedLoadingMore) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(color = vastAccent)
                                }
                            }
                        }
                    }
                }
            } else {
                // With a non-blank query, Idle can only be left over from a blank query before the
                // search effect has set Loading. It therefore shows the same spinner as Loading
                // instead of an empty area.
                when (val ms = mangaSearchState) {
                    is MangaSearchState.Idle -> item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = vastAccent)
                        }
                    }
                    is MangaSearchState.Loading -> item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = vastAccent)
                        }
                    }
                    is MangaSearchState.Error -> item {
                        Text(ms.message, color = vastTextMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                    }
                    is MangaSearchState.Loaded -> {
                        if (ms.items.isEmpty()) {
                            item {
                                Text("Ничего не найдено", color = vastTextMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                            }
                        } else {
                            // The key falls back from id to position here as well, so results
                            // without an id still get distinct keys.
                            itemsIndexed(ms.items, key = { i, it -> it.id ?: "at-$i" }) { _, result ->
                                MangaResultCard(result, onClick = { onMangaClick(result.id ?: "") })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A stateless field: the caller owns the text, and every edit, including clearing, goes through
 * onQueryChange. Clipping to a 24 dp round shape and making both indicator colors transparent
 * draws a pill with no underline.
 */
@Composable
internal fun SearchBar(query: String, onQueryChange: (String) -> Unit, hint: String) {
    TextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(24.dp)),
        placeholder = { Text(hint, color = vastTextMuted) },
        leadingIcon = {
            Icon(painterResource(android.R.drawable.ic_menu_search), null, tint = vastTextMuted)
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Clearing passes an empty query. FeedScreen then resets both search states to
                // Idle and shows the feeds again.
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(painterResource(android.R.drawable.ic_menu_close_clear_cancel), null, tint = vastTextMuted)
                }
            }
        },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = vastBgElevated,
            unfocusedContainerColor = vastBgElevated,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Draws the two tab labels with an underline that slides and resizes to sit under the selected
 * one. Each label measures itself after layout, and the underline animates toward the selected
 * label's measured x position and width.
 */
@Composable
internal fun SearchTabs(tab: SearchTab, onTabSelected: (SearchTab) -> Unit) {
    val density = LocalDensity.current
    // These hold pixel values from layout. Before the first layout pass they are all 0, so the
    // underline starts with zero width at x 0 and then animates out to the measured label.
    var animeX by remember { mutableStateOf(0) }
    var animeWidth by remember { mutableStateOf(0) }
    var mangaX by remember { mutableStateOf(0) }
    var mangaWidth by remember { mutableStateOf(0) }

    Column(
        modifier = Modifier.padding(start = 18.dp, top = 4.dp, end = 12.dp, bottom = 10.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "Аниме",
                color = if (tab == SearchTab.ANIME) vastText else vastTextMuted,
                fontWeight = if (tab == SearchTab.ANIME) FontWeight.Bold else FontWeight.Normal,
                fontSize = 13.sp,
                modifier = Modifier
                    .onGloballyPositioned { coord ->
                        animeX = coord.positionInParent().x.toInt()
                        // positionInParent is relative to the Row, which starts at the Column's
                        // left edge just like the underline Box. That shared origin lets the x
                        // value be used directly as the underline offset. Example: at density 2, a
                        // 120 px first label plus the 24 dp (48 px) gap puts the second label at
                        // 168 px, which is 84 dp.
                        animeWidth = coord.size.width
                    }
                    .clickable { onTabSelected(SearchTab.ANIME) }
                    .padding(bottom = 2.dp)
            )
            Text(
                "Манга",
                color = if (tab == SearchTab.MANGA) vastText else vastTextMuted,
                fontWeight = if (tab == SearchTab.MANGA) FontWeight.Bold else FontWeight.Normal,
                fontSize = 13.sp,
                modifier = Modifier
                    .onGloballyPositioned { coord ->
                        mangaX = coord.positionInParent().x.toInt()
                        mangaWidth = coord.size.width
                    }
                    .clickable { onTabSelected(SearchTab.MANGA) }
                    .padding(bottom = 2.dp)
            )
        }

        // Sliding underline indicator
        val indOffset by animateDpAsState(
            targetValue = with(density) {
                (if (tab == SearchTab.ANIME) animeX else mangaX).toDp()
            },
            animationSpec = tween(220, easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)),
            label = "tabIndicatorX"
        )
        // Both animations use the same 220 ms duration and curve, so position and width change
        // together. The curve values match Compose's FastOutSlowInEasing.
        val indWidth by animateDpAsState(
            targetValue = with(density) {
                (if (tab == SearchTab.ANIME) animeWidth else mangaWidth).toDp()
            },
            animationSpec = tween(220, easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)),
            label = "tabIndicatorWidth"
        )
        // Sits below the Row in the Column, so offset and width alone place it under the selected
        // label.
        Box(
            modifier = Modifier
                .offset(x = indOffset)
                .width(indWidth)
                .height(2.dp)
                .clip(RoundedCornerShape(1.dp))
                .background(vastAccent)
        )
    }
}

/**
 * The outer 12/6 dp padding is applied before the clip and background, so it acts as a margin
 * between cards. The 10 dp padding after the border is the inner spacing. The poster is 110 dp
 * wide at 2:3, which makes it 165 dp tall.
 */
@Composable
internal fun UpdateCard(item: UpdateItem, onClick: () -> Unit = {}) {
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
        verticalAlignment = Alignment.Top
    ) {
        PosterImage(
            url = item.image,
            contentDescription = item.title,
            modifier = Modifier
                .width(110.dp)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(vastBg)
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(item.title ?: "", color = vastText, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Parts are joined with " · " only when something came before them. For example, 12
            // episodes and score 8.5 give "12 эп · 8.5 ★", and a missing episode count gives just
            // "8.5 ★". When both are null, the meta row is omitted.
            val meta = buildString {
                item.episodes_total?.let { append("$it эп") }
                item.score?.let { if (isNotEmpty()) append(" · "); append("$it ★") }
            }
            if (meta.isNotEmpty()) {
                Text(meta, color = vastTextMuted, fontSize = 13.sp)
            }
            // The description row appears only when the item has a description, and it is capped
            // at three lines.
            item.description?.let {
                Text(text = it, color = vastTextMuted, fontSize = 13.sp, lineHeight = 18.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Uses the same card frame and poster sizing as UpdateCard, but the metadata comes from
 * search-result fields and there is no description.
 */
@Composable
internal fun SearchResultCard(result: SearchResult, onClick: () -> Unit = {}) {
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
        verticalAlignment = Alignment.Top
    ) {
        PosterImage(
            url = result.image,
            contentDescription = result.title,
            modifier = Modifier
                .width(110.dp)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(vastBg)
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(result.title ?: "", color = vastText, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Joins type, year and rating in that order, skipping any null part without leaving a
            // stray separator. For example, type "TV" with no year and rating 8.1 gives "TV · 8.1
            // ★".
            val meta = buildString {
                result.type?.let { append(it) }
                result.year?.let { if (isNotEmpty()) append(" · "); append(it) }
                result.rating?.let { if (isNotEmpty()) append(" · "); append("$it ★") }
            }
            if (meta.isNotEmpty()) {
                Text(meta, color = vastTextMuted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Uses the same card frame as the other cards, with just a title and an optional type label under
 * the poster.
 */
@Composable
internal fun MangaResultCard(result: MangaSearchResult, onClick: () -> Unit = {}) {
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
        verticalAlignment = Alignment.Top
    ) {
        PosterImage(
            url = result.image,
            contentDescription = result.title,
            modifier = Modifier
                .width(110.dp)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(vastBg)
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(result.title ?: "", color = vastText, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The label is shown as-is, with no separator logic, because it is the only metadata
            // line on this card.
            result.type_label?.let { Text(it, color = vastTextMuted, fontSize = 13.sp) }
        }
    }
}
