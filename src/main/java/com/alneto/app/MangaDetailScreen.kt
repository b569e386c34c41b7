/*
 * Shows the detail page of one manga title. MangaDetailScreen loads the title through
 * Api.getMangaDetail into a MangaDetailState and shows a delayed spinner, an error message or
 * MangaDetailBody. The body shows the cover, names, a meta line, an info bottom sheet, a
 * collapsible plot and a paged chapter list whose rows carry reading-status badges taken from
 * response.progress. Opening a chapter starts MangaReaderActivity for a result, and every return
 * from it calls onRefresh, which bumps refreshKey in MangaDetailScreen and reloads the response in
 * place so the statuses update. htmlToPlainText turns the description HTML into the plot text, and
 * drawLayeredGlow draws the badge glow where blur is not available.
 */
package com.alneto.app

import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Page size of the chapter list: it is both the first visible count and the step added by each
 * "Далее" tap, and the list offers a "Скрыть" reset only when it holds more chapters than this.
 */
private const val MANGA_CHAPTERS_STEP = 30
/**
 * Fixed widths for the status and date columns of each chapter row, so the columns line up from
 * row to row even when a row has no badge or no date.
 */
private val STATUS_SLOT_WIDTH = 84.dp
private val DATE_SLOT_WIDTH = 78.dp

/** Загружает тайтл и показывает спиннер, ошибку или [MangaDetailBody]. */
@Composable
fun MangaDetailScreen(
    mangaId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both state holders are keyed on mangaId, so opening another title starts again from Loading
    // with refreshKey 0.
    val state = remember(mangaId) { mutableStateOf<MangaDetailState>(MangaDetailState.Loading) }
    val refreshKey = remember(mangaId) { mutableStateOf(0) }
    // Reruns whenever refreshKey changes, and starting a new run cancels a load still in flight. A
    // refresh never sets state back to Loading, so the loaded body stays on screen while the new
    // data is fetched.
    LaunchedEffect(mangaId, refreshKey.value) {
        // Only refreshes wait 500 ms before fetching; the first load (key 0) starts at once.
        if (refreshKey.value > 0) delay(500)
        try {
            state.value = MangaDetailState.Loaded(Api.getMangaDetail(mangaId))
        } catch (e: Exception) {
            // A failed refresh is ignored and the earlier Loaded data stays shown; only a failed
            // first load switches to the error view, with "Неизвестная ошибка" when the exception
            // has no message.
            if (refreshKey.value == 0) {
                state.value = MangaDetailState.Error(e.message ?: "Неизвестная ошибка")
            }
        }
    }
    Box(modifier.fillMaxSize()) {
        when (val s = state.value) {
            is MangaDetailState.Loading -> {
                // Held inside the Loading branch, so it starts false each time Loading enters
                // composition; nothing is drawn for the first 1500 ms, and the spinner appears
                // only if loading takes longer.
                val showSpinner = remember { mutableStateOf(false) }
                LaunchedEffect(Unit) {
                    delay(1500)
                    showSpinner.value = true
                }
                if (showSpinner.value) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .padding(48.dp),
                        Alignment.Center
                    ) { CircularProgressIndicator() }
                }
            }
            is MangaDetailState.Error -> {
                Column(Modifier.fillMaxSize().statusBarsPadding()) {
                    MangaBackButton(onBack)
                    Box(
                        Modifier.fillMaxSize().padding(24.dp),
                        Alignment.Center
                    ) {
                        Text(
                            "Не удалось загрузить тайтл: ${s.message}",
                            color = vastTextMuted,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            is MangaDetailState.Loaded ->
                MangaDetailBody(
                    mangaId = mangaId,
                    response = s.data,
                    onBack = onBack,
                    onRefresh = { refreshKey.value += 1 }
                )
        }
    }
}

/**
 * Back button used only by the error view; MangaDetailBody draws its own copy inline with the same
 * look but without the extra start and top padding.
 */
@Composable
private fun MangaBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp)
            .size(28.dp)
            .background(Color.Black.copy(0.35f), CircleShape)
    ) {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Назад",
            Modifier.size(18.dp),
            tint = Color.White
        )
    }
}

/**
 * Receives a new response after each refresh. State keyed on response (cached chapters, visible
 * count, plot) resets then, while the sheet flag is keyed on mangaId and survives a refresh.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun MangaDetailBody(
    mangaId: String,
    response: MangaDetailResponse,
    onBack: () -> Unit,
    onRefresh: () -> Unit
) {
    val context = LocalContext.current
    val info = response.info
    // The display title falls back from rus_name to name, then to an empty string; it is also the
    // cover's content description and the value the English name is compared against.
    val rusName = info?.rus_name ?: info?.name ?: ""
    val progress = response.progress
    val showSheet = remember(mangaId) { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    val chapters = remember(response) { response.chapters }
    // Number of chapters currently listed; it goes back to MANGA_CHAPTERS_STEP whenever a new
    // response arrives, so coming back from the reader collapses the list.
    val visibleCount = remember(response) { mutableStateOf(MANGA_CHAPTERS_STEP) }
    // The result code and data are ignored: every return from the reader triggers onRefresh, which
    // reloads the title so the progress badges reflect what was just read.
    val readerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onRefresh() }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .size(28.dp)
                .background(Color.Black.copy(0.35f), CircleShape)
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                "Назад",
                Modifier.size(18.dp),
                tint = Color.White
            )
        }
        // ── Обложка в пропорции 2:3
        Box(Modifier.fillMaxWidth(), Alignment.Center) {
            Box(
                Modifier
                    .width(180.dp)
                    .aspectRatio(2f / 3f)
                    .shadow(16.dp, RoundedCornerShape(20.dp))
                    .clip(RoundedCornerShape(20.dp)),
                Alignment.TopStart
            ) {
                AsyncImage(
                    model = Api.resolveImageUrl(
                        info?.cover?.default ?: info?.cover?.thumbnail
                    ),
                    contentDescription = rusName,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(vastBgElevated),
                    contentScale = ContentScale.Crop
                )
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.14f))
                )
            }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                // Opens the info sheet; this is the only place that sets showSheet to true.
                InfoCircleButton({ showSheet.value = true })
                Spacer(Modifier.width(14.dp))
                Text(
                    text = rusName,
                    color = vastText,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // The English name is shown only when it is non-blank and differs from the display
            // title, so the same string is not shown twice.
            info?.eng_name
                ?.takeIf { it.isNotBlank() && it != rusName }
                ?.let { en ->
                    Text(text = en, color = vastTextMuted, fontSize = 13.sp)
                }
            // Joins the available parts with " · ", adding the separator only when something is
            // already written. Example: type "Манга", status "Онгоинг" and 120 chapters give
            // "Манга · Онгоинг · 120 гл."; with no chapters and a blank status only "Манга"
            // remains. Unlike the status, the type label is not checked for blank.
            val meta = buildString {
                info?.type?.label?.let { append(it) }
                info?.status?.label?.takeIf { it.isNotBlank() }?.let {
                    if (isNotEmpty()) append(" · ")
                    append(it)
                }
                if (chapters.isNotEmpty()) {
                    if (isNotEmpty()) append(" · ")
                    append("${chapters.size} гл.")
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The chapter count is passed as a string, or as null when the list is empty.
                BookmarkButton(
                    mangaId,
                    rusName,
                    info?.cover?.default,
                    chapters.size.takeIf { it > 0 }?.toString(),
                    info?.rating?.averageFormated
                )
                if (meta.isNotEmpty()) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = meta,
                        color = vastAccent,
                        fontSize = 13.sp
                    )
                }
            }
        }
        // The sheet is composed only while showSheet is true; both the dismiss callback and the
        // close button clear it.
        if (showSheet.value) {
            ModalBottomSheet(
                onDismissRequest = { showSheet.value = false },
                sheetState = sheetState,
                containerColor = vastBgElevated
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 20.dp)
                ) {
                    (info?.eng_name?.takeIf { it.isNotBlank() }
                        ?: info?.name?.takeIf { it.isNotBlank() })
                        ?.let {
                            // Prefers eng_name and falls back to name; the row is skipped when
                            // both are blank or missing.
                            CopyableInfoRow("Оригинальное название", it)
                        }
                    // Null and blank author names are dropped; the row appears only if at least
                    // one name is left, with all of them joined by commas.
                    info?.authors
                        ?.mapNotNull { it.name }
                        ?.filter { it.isNotBlank() }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { names ->
                            CopyableInfoRow("Автор", names.joinToString(", "), false)
                        }
                    info?.scanlateStatus?.label?.takeIf { it.isNotBlank() }?.let { st ->
                        CopyableInfoRow("Статус перевода", st, false)
                    }
                    // Genres come first, then tags; distinct drops repeats while keeping
                    // first-seen order, so a tag named like a genre is shown once, in the genre's
                    // position.
                    val genres = info?.genres?.mapNotNull { it.name }.orEmpty()
                    val tags = info?.tags?.mapNotNull { it.name }.orEmpty()
                    val merged = (genres + tags).distinct()
                    if (merged.isNotEmpty()) {
                        Text(
                            "Жанры",
                            Modifier.padding(top = 10.dp, bottom = 10.dp),
                            color = vastText,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        FlowRow(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            merged.forEach { genre ->
                                Text(
                                    genre,
                                    Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                        .border(1.dp, vastBorder, RoundedCornerShape(999.dp))
                                        .padding(horizontal = 10.dp, vertical = 4.dp),
                                    color = vastText,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // Hides the sheet with its animation first and clears showSheet only once that
                    // coroutine finishes; invokeOnCompletion also runs if the hide is cancelled,
                    // so the flag is cleared either way.
                    Button(
                        onClick = {
                            scope
                                .launch { sheetState.hide() }
                                .invokeOnCompletion { showSheet.value = false }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = vastAccent)
                    ) { Text("Закрыть") }
                }
            }
        }
        // Recomputed only when a new response arrives, not on every recomposition.
        val plot = remember(response) { htmlToPlainText(info?.description_html) }
        if (plot.isNotBlank()) {
            // expanded is saveable and survives configuration changes, while clipped is plain
            // remembered state and starts false again after one.
            val expanded = rememberSaveable(plot) { mutableStateOf(false) }
            val clipped = remember(plot) { mutableStateOf(false) }
            // While collapsed, the text is capped at 4 lines, and onTextLayout sets clipped once
            // that cap hides text. Nothing sets it back, so the toggle stays once it has appeared.
            // While expanded, the check is skipped.
            Text(
                plot,
                Modifier.padding(top = 10.dp),
                color = vastText,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                maxLines = if (expanded.value) Int.MAX_VALUE else 4,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { if (!expanded.value && it.hasVisualOverflow) clipped.value = true }
            )
            // expanded is checked too because after a configuration change it can be restored as
            // true while clipped starts false; without it the "Скрыть" link would vanish and the
            // text could not be collapsed.
            if (clipped.value || expanded.value) {
                // With indication = null the text link shows no press ripple.
                val ir = remember { MutableInteractionSource() }
                Text(
                    if (expanded.value) "Скрыть" else "Подробнее...",
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clickable(interactionSource = ir, indication = null) {
                            expanded.value = !expanded.value
                        },
                    color = vastAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        if (chapters.isNotEmpty()) {
            Text(
                text = "Главы",
                color = vastText,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 20.dp, bottom = 10.dp)
            )
            // take accepts a count larger than the list, so visibleCount may exceed chapters.size
            // without error.
            val listToShow = chapters.take(visibleCount.value)
            for (it in listToShow) {
                // The progress key is "volume:number", with a missing value as "", the same as
                // the reader sends it (setMangaProgress turns a blank value into "").
                val st = progress["${it.volume ?: ""}:${it.number ?: ""}"]
                MangaChapterRow(
                    chapter = it,
                    status = st,
                    onClick = {
                        readerLauncher.launch(
                            Intent(context, MangaReaderActivity::class.java)
                                .putExtra(MangaReaderActivity.EXTRA_MANGA_ID, mangaId)
                                .putExtra(MangaReaderActivity.EXTRA_VOLUME, it.volume)
                                .putExtra(MangaReaderActivity.EXTRA_NUMBER, it.number)
                        )
                    }
                )
            }
            // Example with 75 chapters: 30 shown gives "Далее ↓ (45)", 60 gives "(15)", and 90
            // lists all 75 and switches to "Скрыть", which resets the count to 30. With 30
            // chapters or fewer neither button appears.
            if (visibleCount.value < chapters.size) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, bottom = 8.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(vastBgElevated)
                        .border(1.dp, vastAccent.copy(0.35f), RoundedCornerShape(20.dp))
                        .clickable { visibleCount.value += MANGA_CHAPTERS_STEP }
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) { Text("Далее ↓ (${chapters.size - visibleCount.value})", color = vastAccent, fontSize = 14.sp) }
            } else if (chapters.size > MANGA_CHAPTERS_STEP) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, bottom = 8.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(vastBgElevated)
                        .border(1.dp, vastAccent.copy(0.35f), RoundedCornerShape(20.dp))
                        .clickable { visibleCount.value = MANGA_CHAPTERS_STEP }
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) { Text("Скрыть", color = vastAccent, fontSize = 14.sp) }
            }
        } else {
            Text(
                text = "Главы недоступны",
                color = vastTextMuted,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 20.dp, bottom = 24.dp)
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * One chapter card: the title text takes the remaining width, followed by the fixed-width status
 * slot and date slot. The bottom padding comes before clip and background, so the 8 dp gap between
 * rows stays outside the card.
 */
@Composable
private fun MangaChapterRow(
    chapter: MangaChapter,
    status: String?,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .pressableCard(onClick)
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(vastBgElevated)
            .border(1.dp, vastBorder, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A missing volume or number is shown as "—".
        val vol = chapter.volume ?: "—"
        val num = chapter.number ?: "—"
        Text(
            text = "Том $vol · Глава $num",
            modifier = Modifier.weight(1f),
            color = vastText,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The slot keeps its width even when status is null, so the dates stay aligned.
        Box(
            Modifier
                .width(STATUS_SLOT_WIDTH),
            Alignment.CenterEnd
        ) {
            if (status != null) {
                ChapterStatusBadge(status)
            }
        }
        // A null or blank date becomes an empty string; the "tnum" font feature asks for tabular
        // figures, so digits have equal width and dates in different rows line up.
        Text(
            text = chapter.release_date?.takeIf { it.isNotBlank() }.orEmpty(),
            modifier = Modifier.width(DATE_SLOT_WIDTH),
            color = vastTextMuted,
            fontSize = 12.sp,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = TextStyle(
                fontFamily = null,
                fontFeatureSettings = "tnum"
            )
        )
    }
}

/**
 * Any status other than "read" gets the "Читаю" style; the caller shows no badge when status is
 * null. Read badges also get a pink glow, drawn with a blur layer on Android 12 (API 31) and above
 * and with drawLayeredGlow below that, because Modifier.blur has no effect on older versions.
 */
@Composable
private fun ChapterStatusBadge(status: String) {
    val isRead = status == "read"
    val mShape = RoundedCornerShape(999.dp)
    val readGlow = Color(0xFFFF4FC8)
    val canBlurGlow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    Box(
        Modifier
            .padding(start = 6.dp)
            .then(
                if (isRead && !canBlurGlow) {
                    // drawBehind is not clipped to the badge, so the layered glow can spread
                    // around it.
                    Modifier.drawBehind { drawLayeredGlow(readGlow) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        if (isRead && canBlurGlow) {
            // A blurred copy of the pill sits behind it via matchParentSize; the Unbounded edge
            // treatment lets the blur spread past the box edges instead of being cut off.
            Box(
                Modifier
                    .matchParentSize()
                    .blur(9.dp, BlurredEdgeTreatment.Unbounded)
                    .background(readGlow.copy(alpha = 0.5f), mShape)
            )
        }
        Box(
            Modifier
                .clip(mShape)
                .background(if (isRead) Color(0x47EC48BE) else Color(0x596E32AA))
                .padding(horizontal = 8.dp, vertical = 1.dp),
            Alignment.TopStart
        ) {
            Text(
                text = if (isRead) "Прочитано" else "Читаю",
                color = if (isRead) Color(0xFFFF8FE0) else Color(0xFFA878D8),
                fontSize = 10.sp,
                lineHeight = 12.sp,
                maxLines = 1
            )
        }
    }
}

// Мягкое свечение слоями для API без blur.
private fun DrawScope.drawLayeredGlow(baseColor: Color) {
    // The glow reaches 1.8 times the badge height past each edge, split into 12 rounded rectangles
    // that grow from 1/12 of that distance to all of it. Layer alpha falls from about 0.05 to
    // 0.004, and because smaller layers lie inside larger ones, the overlap is densest next to the
    // badge. Example: a 14 px tall badge gives a 25.2 px radius; the first layer reaches 2.1 px
    // out with alpha ≈ 0.0498, the last 25.2 px with alpha 0.004.
    val radiusPx = 1.8f * size.height
    val steps = 12
    repeat(steps) { stepIndex ->
        val outerRatio = (stepIndex + 1).toFloat() / steps
        val outerRadius = radiusPx * outerRatio
        val innerAlpha = ((1 - outerRatio) * 0.05f) + 0.004f
        // The top-left corner is shifted out by outerRadius and the size grows by twice that, so
        // each layer is centred on the badge; a corner radius of half the height plus outerRadius
        // keeps every layer pill-shaped.
        drawRoundRect(
            color = baseColor.copy(alpha = innerAlpha),
            topLeft = Offset(-outerRadius, -outerRadius),
            size = Size(
                width = size.width + (outerRadius * 2),
                height = size.height + (outerRadius * 2)
            ),
            cornerRadius = CornerRadius((size.height / 2f) + outerRadius)
        )
    }
}

/** Превращает description_html в простой текст. */
fun htmlToPlainText(html: String?): String {
    // Null or blank input yields an empty string.
    if (html.isNullOrBlank()) return ""
    var s: String = html
    // Line breaks become one newline and paragraph ends a blank line, both matched
    // case-insensitively and before the general tag strip, which would otherwise drop them without
    // a trace. The strip removes only "<...>" spans, so a "<" with no later ">" stays in the text.
    s = s.replace(Regex("(?i)<br\\s*/?>"), "\n")
    s = s.replace(Regex("(?i)</p\\s*>"), "\n\n")
    // Entities are decoded only after tags are removed, so an encoded "&lt;b&gt;" ends up as
    // literal text instead of being stripped.
    s = s.replace(Regex("<[^>]+>"), "")
    // Only the listed entities are decoded. Any other entity is left in the text as written.
    // "&amp;" comes last, so an escaped entity such as "&amp;lt;" ends up as the text "&lt;".
    val entities = mapOf(
        "&nbsp;" to " ",
        "&lt;" to "<",
        "&gt;" to ">",
        "&quot;" to "\"",
        "&#39;" to "'",
        "&apos;" to "'",
        "&laquo;" to "«",
        "&raquo;" to "»",
        "&mdash;" to "—",
        "&ndash;" to "–",
        "&hellip;" to "…",
        "&amp;" to "&"
    )
    entities.forEach { (k, v) -> s = s.replace(k, v) }
    // Runs of three or more newlines, for example from "</p><br>", shrink to one blank line, and
    // the ends are trimmed; "<p>A</p><p>B</p>" thus ends as "A\n\nB".
    return s.replace(Regex("\n{3,}"), "\n\n").trim()
}
