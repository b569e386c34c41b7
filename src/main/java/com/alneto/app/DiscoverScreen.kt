/*
 * Shows a Discover screen with two swipeable pages: a two-column grid of seasonal titles and a
 * list of schedule entries grouped under headers. The data is loaded once, from the prefetched
 * value if there is one and from the API otherwise, into a Loading, Error or Loaded state that
 * picks what is drawn. The tab toggle and the pager share one pager state. The toggle's selected
 * mode and the sliding indicator are derived from the page, and tapping a button animates the
 * pager. The first few covers of the active tab are queued for download at the pixel size the
 * cards later request, and the tab icons are drawn on a canvas.
 */
package com.alneto.app

import android.graphics.Path
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.PathParser
import coil.Coil
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun DiscoverScreen(
    modifier: Modifier = Modifier,
    onItemClick: (String) -> Unit = {},
) {
    // The pager state is the single source of truth for which tab is active; the toggle reads from
    // it and writes to it only through animateScrollToPage.
    val pagerState = rememberPagerState(pageCount = { 2 })
    val scope = rememberCoroutineScope()
    // The mode follows currentPage, so the highlighted button switches when the pager settles past
    // the halfway point of a swipe, not when the finger first moves.
    val mode by remember { derivedStateOf { if (pagerState.currentPage == 0) DiscoverMode.Season else DiscoverMode.Schedule } }
    // Adding the signed offset fraction gives a continuous value in 0..1. For example, page 0
    // dragged 30% gives 0.3, and after currentPage flips to 1 with offset -0.4 it gives 0.6.
    // Clamping keeps overscroll from pushing the indicator outside the track.
    val togglePosition by remember { derivedStateOf { (pagerState.currentPage + pagerState.currentPageOffsetFraction).coerceIn(0f, 1f) } }
    var state by remember { mutableStateOf<DiscoverState>(DiscoverState.Loading) }
    val context = LocalContext.current
    val density = LocalDensity.current.density
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    // A Unit key runs the load once per time the screen enters composition. Any exception becomes
    // an Error state carrying its message, or fallback text when the message is null.
    LaunchedEffect(Unit) {
        state = TabPrefetch.discover?.let { DiscoverState.Loaded(it) }
            ?: try {
                DiscoverState.Loaded(Api.getDiscover())
            } catch (e: Exception) {
                DiscoverState.Error(e.message ?: "Неизвестная ошибка")
            }
    }

    // These flags are remembered, so each tab's covers are queued at most once while the screen
    // stays composed, even though the effect below reruns on every mode or state change.
    var seasonImagesPreloaded by remember { mutableStateOf(false) }
    var scheduleImagesPreloaded by remember { mutableStateOf(false) }

    // Предзагрузка первых обложек активной вкладки в размере карточек.
    LaunchedEffect(mode, state) {
        // Nothing is preloaded until data exists. When the state later becomes Loaded, the change
        // of key restarts this effect.
        val loaded = state as? DiscoverState.Loaded ?: return@LaunchedEffect
        val loader = Coil.imageLoader(context)
        when (mode) {
            DiscoverMode.Season -> if (!seasonImagesPreloaded) {
                seasonImagesPreloaded = true
                // This repeats SeasonCard's formula so the queued size matches the card's request.
                // With a 412dp screen at density 2.625: (412 − 62) / 2 = 175dp, 175 × 2.625 =
                // 459.375, which rounds to 459 px wide and 688.5, which rounds to 689 px high.
                val imageWidth = ((screenWidthDp - 62) / 2f * density).roundToInt()
                val imageHeight = (imageWidth * 1.5f).roundToInt()
                // Only the first six items with a non-null image are queued, which covers roughly
                // the cards visible on first display.
                loaded.data.season.take(6).forEach { item ->
                    item.image?.let {
                        loader.enqueue(ImageRequest.Builder(context).data(it).size(imageWidth, imageHeight).build())
                    }
                }
            }

            // This uses ScheduleCard's fixed 110dp cover width. At density 2.625 that is 288.75,
            // rounded to 289 px, and a height of 433.5, rounded to 434 px. The first six entries
            // are taken across all groups in the map's iteration order.
            DiscoverMode.Schedule -> if (!scheduleImagesPreloaded) {
                scheduleImagesPreloaded = true
                val imageWidth = (density * 110f).roundToInt()
                val imageHeight = (imageWidth * 1.5f).roundToInt()
                loaded.data.schedule.values.flatten().take(6).forEach { item ->
                    item.image?.let {
                        loader.enqueue(ImageRequest.Builder(context).data(it).size(imageWidth, imageHeight).build())
                    }
                }
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        when (val current = state) {
            is DiscoverState.Loading -> {
                // The flag lives inside the Loading branch, so it is dropped once the state leaves
                // Loading. The 1.5 s delay means a fast load never flashes a spinner, and only an
                // empty area shows until then.
                var showLoader by remember { mutableStateOf(false) }
                LaunchedEffect(Unit) {
                    kotlinx.coroutines.delay(1500)
                    showLoader = true
                }
                if (showLoader) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(48.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }

            is DiscoverState.Error -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Не удалось загрузить: ${current.message}",
                        color = vastTextMuted,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            is DiscoverState.Loaded -> {
                Column(modifier = Modifier.fillMaxSize()) {
                    Box(
                        modifier = Modifier.padding(horizontal = 22.dp),
                    ) {
                        // A tap on the already active tab does nothing. Otherwise the pager
                        // animates, and mode and togglePosition update from its state as it
                        // scrolls.
                        ModeToggle(
                            mode = mode,
                            togglePosition = togglePosition,
                            onModeChange = { newMode ->
                                val targetPage = if (newMode == DiscoverMode.Season) 0 else 1
                                if (pagerState.currentPage != targetPage) {
                                    scope.launch { pagerState.animateScrollToPage(targetPage) }
                                }
                            },
                        )
                    }
                    // With only two pages, keeping one page beyond the viewport means the hidden
                    // tab stays composed, so swiping back does not rebuild it.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        beyondViewportPageCount = 1,
                    ) { page ->
                        when (page) {
                            0 -> SeasonGrid(current.data.season, onItemClick)
                            else -> ScheduleList(current.data.schedule, onItemClick)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a rounded track with a highlight that slides between two equal buttons. Its position comes
 * from togglePosition and its colors from mode, so the toggle holds no state of its own.
 */
@Composable
private fun ModeToggle(
    mode: DiscoverMode,
    togglePosition: Float,
    onModeChange: (DiscoverMode) -> Unit,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(vastBgElevated),
    ) {
        // BoxWithConstraints measures after the 12dp padding, so maxWidth is the inner track
        // width, and half of it equals each weighted button's width.
        val halfWidth = maxWidth / 2
        // With togglePosition at 0 the highlight sits under the first button, at 1 under the
        // second, and at 0.5 it straddles both.
        val indicatorOffset = halfWidth * togglePosition
        // Min intrinsic height lets the highlight's fillMaxHeight take the Row's height instead of
        // the full available height. The highlight is declared first so it is drawn beneath the
        // buttons.
        Box(Modifier.height(IntrinsicSize.Min)) {
            Box(
                modifier = Modifier
                    .offset(x = indicatorOffset)
                    .width(halfWidth)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .background(vastAccentSoft),
            )
            Row(modifier = Modifier.fillMaxWidth()) {
                ModeButton(
                    text = "Сезонное",
                    selected = mode == DiscoverMode.Season,
                    onClick = { onModeChange(DiscoverMode.Season) },
                    icon = seasonIcon,
                    modifier = Modifier.weight(1f),
                )
                ModeButton(
                    text = "Расписание",
                    selected = mode == DiscoverMode.Schedule,
                    onClick = { onModeChange(DiscoverMode.Schedule) },
                    icon = scheduleIcon,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * The icons are stored as DrawScope lambdas so ModeButton can tint them with its current color
 * without knowing which shape it draws.
 */
private val seasonIcon: DrawScope.(Color) -> Unit = { color -> drawFlame(this, color) }
private val scheduleIcon: DrawScope.(Color) -> Unit = { color -> drawCalendar(this, color) }

@Composable
private fun ModeButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    icon: DrawScope.(Color) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same color tints both the icon and the label, so the selected button shows the accent on
    // both.
    val color = if (selected) vastAccent else vastText
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The canvas is square, which matters because both icon functions derive their scale from
        // the width alone.
        Canvas(modifier = Modifier.size(18.dp)) { icon(color) }
        Text(
            text = text,
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}

// Контур иконки пламени во viewport 24x24, заливается с fillType = EvenOdd.
private val flameAndroidPath: Path = PathParser.createPathFromPathData(
    "M12.963 2.286a.75.75 0 0 0-1.071-.136 9.742 9.742 0 0 0-3.539 6.176 " +
    "7.547 7.547 0 0 1-1.705-1.715.75.75 0 0 0-1.152-.082A9 9 0 1 0 15.68 " +
    "4.534a7.46 7.46 0 0 1-2.717-2.248ZM15.75 14.25a3.75 3.75 0 1 1-7.313-1.172c.628.465 " +
    "1.35.81 2.133 1a5.99 5.99 0 0 1 1.925-3.545 3.75 3.75 0 0 1 3.255 3.717Z",
)

/**
 * Fills the parsed flame outline, scaled from its 24-unit viewport to the canvas. For an 18dp
 * canvas at density 2.625 the width is 47.25 px, giving a scale of about 1.97.
 */
internal fun drawFlame(drawScope: DrawScope, color: Color) {
    val composePath = flameAndroidPath.asComposePath().apply { fillType = PathFillType.EvenOdd }
    // Only the width is used, so a non-square canvas would stretch the viewport height to the same
    // factor and could clip or leave a gap.
    val scale = drawScope.size.width / 24f
    with(drawScope) {
        // Pivoting at the origin maps the viewport's top-left corner onto the canvas's top-left
        // corner, so the scaled path stays inside the canvas.
        withTransform({ scale(scale, scale, pivot = Offset.Zero) }) {
            drawPath(composePath, color)
        }
    }
}

// Иконка календаря, рассчитана на viewport 24x24.
internal fun drawCalendar(drawScope: DrawScope, color: Color) {
    // All coordinates below are in viewport units multiplied by s. The stroke is 2 units wide and
    // rounded at caps and joins.
    val s = drawScope.size.width / 24f
    val strokeWidth = s * 2f
    val stroke = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // The body runs from (3, 5) to (21, 21) in the viewport, with its corner radius equal to the
    // stroke width.
    drawScope.drawRoundRect(
        color = color,
        topLeft = Offset(3f * s, 5f * s),
        size = Size(18f * s, 16f * s),
        cornerRadius = CornerRadius(strokeWidth, strokeWidth),
        style = stroke,
    )
    // A horizontal divider at y = 10 spans the body's full width and marks off the header band.
    drawScope.drawLine(
        color = color,
        start = Offset(3f * s, 10f * s),
        end = Offset(21f * s, 10f * s),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round,
    )
    // The two binder tabs at x = 8 and x = 16 run from y = 3 to y = 7, so they cross the body's
    // top edge at y = 5.
    drawScope.drawLine(
        color = color,
        start = Offset(8f * s, 3f * s),
        end = Offset(8f * s, 7f * s),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round,
    )
    drawScope.drawLine(
        color = color,
        start = Offset(16f * s, 3f * s),
        end = Offset(16f * s, 7f * s),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round,
    )
}

/**
 * The first grid item is a full-width header, and the rest are cards placed two per row with fixed
 * spacing. Those paddings (22 + 22) and the 18dp gap add up to the 62dp subtracted in the
 * cover-size formula.
 */
@Composable
internal fun SeasonGrid(items: List<SeasonItem>, onItemClick: (String) -> Unit) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 22.dp,
            end = 22.dp,
            top = 8.dp,
            bottom = 96.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // maxLineSpan makes the header take the whole row instead of one of the two columns.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                text = "ПОПУЛЯРНОЕ В СЕЗОНЕ",
                color = vastText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                modifier = Modifier.padding(bottom = 12.dp),
            )
        }
        // Lazy grid keys must be unique. The key falls back from id to the position, so items
        // without an id never share a key, even with the same title.
        itemsIndexed(items, key = { i, it -> it.id ?: "at-$i" }) { _, item ->
            SeasonCard(item) {
                // An item with a null id renders and shows the press effect, but a tap on it
                // reports nothing.
                item.id?.let(onItemClick)
            }
        }
    }
}

/**
 * Shows a 2:3 cropped cover above a title of at most two lines. A null title shows as empty text.
 */
@Composable
fun SeasonCard(item: SeasonItem, onClick: () -> Unit) {
    Column(modifier = Modifier.pressableCard(onClick)) {
        // Размер запроса совпадает с шириной колонки сетки в пикселях.
        val density = LocalDensity.current.density
        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        // The 62dp is the grid's horizontal content padding plus the column gap, and the rest is
        // split between two columns and converted to pixels. The height is 1.5 times the width to
        // match the 2:3 aspect ratio. The preload effect in DiscoverScreen must keep the same
        // formula.
        val imageWidth = ((screenWidthDp - 62) / 2f * density).roundToInt()
        val imageHeight = (imageWidth * 1.5f).roundToInt()
        val context = LocalContext.current
        val request = ImageRequest.Builder(context)
            .data(item.image)
            .size(imageWidth, imageHeight)
            .build()
        AsyncImage(
            model = request,
            contentDescription = item.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(14.dp))
                .background(vastBgElevated),
            contentScale = ContentScale.Crop,
        )
        Text(
            text = item.title.orEmpty(),
            color = vastText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * Produces one list with a title row, then for each non-empty group a header row followed by that
 * group's cards. Group order is the map's iteration order.
 */
@Composable
private fun ScheduleList(groups: Map<String, List<ScheduleItem>>, onItemClick: (String) -> Unit) {
    val listState = rememberLazyListState()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 96.dp),
    ) {
        item {
            Text(
                text = "РАСПИСАНИЕ",
                color = vastText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                modifier = Modifier.padding(start = 22.dp, top = 8.dp, end = 22.dp),
            )
        }

        // Skipping empty groups avoids a header with no rows under it.
        groups.forEach { (header, list) ->
            if (list.isEmpty()) return@forEach
            item {
                Text(
                    text = header,
                    color = vastText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    modifier = Modifier.padding(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 10.dp),
                )
            }
            // Prefixing the key with the group header keeps keys unique when the same anime
            // appears under several headers; an item without an id is keyed by its position.
            itemsIndexed(list, key = { i, it -> "${header}_${it.id ?: "at-$i"}" }) { _, item ->
                ScheduleCard(item) {
                    // As in the grid, only entries with an id forward the tap.
                    item.id?.let(onItemClick)
                }
            }
        }
    }
}

/**
 * Lays out a fixed 110dp cover beside the title and an optional meta line, inside a bordered,
 * rounded, elevated card.
 */
@Composable
fun ScheduleCard(item: ScheduleItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .pressableCard(onClick)
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(vastBgElevated)
            .border(1.dp, vastBorder, RoundedCornerShape(14.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val density = LocalDensity.current.density
        // The request size is the 110dp display width in pixels at 2:3. DiscoverScreen's preload
        // uses the same numbers.
        val imageWidth = (density * 110f).roundToInt()
        val imageHeight = (imageWidth * 1.5f).roundToInt()
        val context = LocalContext.current
        val request = ImageRequest.Builder(context)
            .data(item.image)
            .size(imageWidth, imageHeight)
            .build()
        AsyncImage(
            model = request,
            contentDescription = item.title,
            modifier = Modifier
                .width(110.dp)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(vastBg),
            contentScale = ContentScale.Crop,
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = item.title.orEmpty(),
                color = vastText,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Joins the episode and the time. Episode 5 with time "18:00" gives "эп. 5 · 18:00",
            // time only gives "18:00", and episode only gives "эп. 5".
            val meta = buildString {
                item.episode?.let { append("эп. $it") }
                item.time?.let {
                    // The separator is added only when the episode part was written first, so the
                    // line never starts with it.
                    if (isNotEmpty()) append(" · ")
                    append(it)
                }
            }
            // When both fields are null the meta line is left out entirely instead of leaving a
            // blank row.
            if (meta.isNotEmpty()) {
                Text(meta, color = vastTextMuted, fontSize = 13.sp)
            }
        }
    }
}
