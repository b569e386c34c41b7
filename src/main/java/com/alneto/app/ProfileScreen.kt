/*
 * Shows the signed-in user's profile. A one-time load takes the profile cached in TabPrefetch or
 * calls Api.getProfile, and the resulting ProfileState picks what to show: a delayed spinner, a
 * sign-in prompt, an error line or the full profile. The full profile stacks a cropped hero image,
 * the avatar and name, LevelCard, StatsRow, ThemeSection and a sign-out button, with the content
 * pulled up over the hero. Sign-out only sets a flag that mounts LogoutWebView; its callback
 * clears the cached profile and restarts at FeedActivity. Helpers supply Russian plural forms, the
 * level badge, canvas-drawn stat icons and the walk from a Context to its Activity.
 */
package com.alneto.app

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import kotlin.ranges.coerceIn

/**
 * Holds the load state and the sign-out flag, and renders one branch per ProfileState inside a
 * single full-screen Box.
 */
@Composable
fun ProfileScreen(modifier: Modifier = Modifier) {
    // Starts at Loading and is replaced once by the effect below; nothing here ever sets it back
    // to Loading.
    var state by remember { mutableStateOf<ProfileState>(ProfileState.Loading) }
    // Флаг выхода: показывает скрытый WebView, открывающий /auth/logout.
    var logoutWebViewActive by remember { mutableStateOf(false) }
    // Captured once so the sign-in and sign-out callbacks can find the host Activity through
    // findActivity.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Keyed on Unit, so the load runs once when the screen enters composition and not on each
    // recomposition. The elvis only evaluates the try block when TabPrefetch.profile is null, so a
    // cached profile never triggers a network call.
    LaunchedEffect(Unit) {
        // Если профиль уже загружен TabPrefetch — берём его без запроса.
        state = TabPrefetch.profile?.let { ProfileState.Loaded(it) } ?: try {
            // Api.getProfile is a suspend-or-blocking call made inside the effect's coroutine; any
            // exception it throws is caught below.
            ProfileState.Loaded(Api.getProfile())
        } catch (e: Exception) {
            // Only an exception whose message is exactly "not_authenticated" leads to the sign-in
            // prompt; every other failure shows its message, or the fallback text when the message
            // is null.
            if (e.message == "not_authenticated") ProfileState.NotAuthenticated
            else ProfileState.Error(e.message ?: "Неизвестная ошибка")
        }
    }

    // statusBarsPadding keeps all branches below the status bar; the Box also hosts the hidden
    // logout WebView next to whichever branch is shown.
    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Binding the state to s gives a stable local, so the Loaded and Error branches can
        // smart-cast it; the delegated var itself cannot be smart-cast.
        when (val s = state) {
            is ProfileState.Loading -> {
                // Показываем спиннер только если грузится дольше 1500 мс.
                var showSpinner by remember { mutableStateOf(false) }
                // This effect and showSpinner exist only while the Loading branch is composed.
                // When state changes, the branch leaves composition and the pending delay is
                // cancelled, so a load that ends within 1500 ms never shows the spinner.
                LaunchedEffect(Unit) {
                    kotlinx.coroutines.delay(1500)
                    showSpinner = true
                }
                // Before the delay ends nothing is drawn at all, leaving the screen empty rather
                // than flashing a spinner.
                if (showSpinner) {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(48.dp),
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator() }
                }
            }
            is ProfileState.NotAuthenticated -> {
                // Centered prompt shown when the profile call reported the not_authenticated
                // message.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Войдите, чтобы видеть профиль, закладки и комментарии",
                        fontSize = 14.sp,
                        color = vastTextMuted,
                        modifier = Modifier.padding(bottom = 20.dp),
                        textAlign = TextAlign.Center,
                    )
                    // Starts AuthActivity first, then finishes the host Activity when one is
                    // found, so going back from sign-in does not return to this prompt.
                    Button(
                        onClick = {
                            context.startActivity(android.content.Intent(context, AuthActivity::class.java))
                            findActivity(context)?.finish()
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = vastAccent,
                            contentColor = vastBg,
                        ),
                    ) { Text("Войти") }
                }
            }
            is ProfileState.Error -> {
                // The raw exception message is appended to the user-facing text as it is.
                Text(
                    text = "Не удалось загрузить профиль: ${s.message}",
                    color = vastTextMuted,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                )
            }
            is ProfileState.Loaded -> {
                // Most profile fields are nullable; each optional line below is skipped when its
                // value is null or blank.
                val data = s.data
                // The whole loaded view scrolls as one column, hero included.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Hero: фоновая картинка с градиентом; блок с аватаром ниже
                    // сдвинут вверх поверх неё.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(280.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Cropped to fill the 280 dp hero; the gradient Box declared after it
                        // draws on top, fading to vastBg at the bottom edge.
                        Image(
                            painter = painterResource(R.drawable.profile_bg),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // Gradient плавно уводит фон в цвет следующей секции (vastBg).
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, vastBg),
                                        startY = 0f,
                                    ),
                                ),
                        )
                    }

                    // Аватар, имя и остальной контент — сдвинуты вверх поверх hero.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp)
                            .offset(y = (-140).dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The Box sizes to its larger 108 dp child and centers the 82 dp avatar
                        // inside it.
                        Box(contentAlignment = Alignment.Center) {
                            // Подложка аватара без обводки.
                            Box(
                                modifier = Modifier
                                    .size(108.dp)
                                    .background(
                                        Brush.radialGradient(
                                            colors = listOf(
                                                Color.Transparent,
                                                Color.Transparent,
                                            ),
                                        ),
                                        CircleShape,
                                    ),
                            )
                            // With a null or blank avatar no image is composed, leaving only the
                            // 108 dp backing area above the name.
                            if (!data.avatar.isNullOrBlank()) {
                                // Coil loads the avatar from whatever model string the profile
                                // supplies; vastBgElevated fills the circle until the image
                                // arrives.
                                AsyncImage(
                                    model = data.avatar,
                                    contentDescription = data.name,
                                    modifier = Modifier
                                        .size(82.dp)
                                        .clip(CircleShape)
                                        .background(vastBgElevated),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                        // A null name still composes an empty Text, so the spacing below the
                        // avatar stays the same.
                        Text(
                            text = data.name ?: "",
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            color = vastText,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                        // The null check lets data.email be used as a non-null String in the Text
                        // below.
                        if (!data.email.isNullOrBlank()) {
                            Text(
                                text = data.email,
                                fontSize = 14.sp,
                                color = vastTextMuted,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                        // joined_display is shown as the server formats it, after a fixed prefix.
                        if (!data.joined_display.isNullOrBlank()) {
                            Text(
                                text = "С нами с ${data.joined_display}",
                                fontSize = 13.sp,
                                color = vastTextMuted,
                                modifier = Modifier.padding(top = 6.dp),
                            )
                        }

                        // Each section gets its own top padding here, so spacing is set by the
                        // caller, not by the sections.
                        LevelCard(data, modifier = Modifier.padding(top = 12.dp))
                        StatsRow(data, modifier = Modifier.padding(top = 10.dp))
                        // ThemeSection takes no profile data; it reads and writes the theme state
                        // directly.
                        ThemeSection(modifier = Modifier.padding(top = 32.dp))

                        // Pressing sign-out only sets the flag; the actual logout request and
                        // navigation happen in LogoutWebView's callback.
                        OutlinedButton(
                            onClick = { logoutWebViewActive = true },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 24.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = vastTextMuted,
                            ),
                            border = BorderStroke(1.dp, vastBorder),
                        ) { Text("Выйти") }
                    }
                }
            }
        }

        // Placed after the when, outside every branch, so it is composed whatever the state. The
        // flag is never reset here, so the WebView stays mounted until the Activity finishes.
        if (logoutWebViewActive) {
            // Clears the cached profile so a later TabPrefetch read does not show the signed-out
            // user. When no Activity is found, the cache is still cleared but nothing navigates.
            LogoutWebView(onLogout = {
                TabPrefetch.clearProfile()
                findActivity(context)?.let {
                    // Starts FeedActivity before finishing the current Activity, so the user lands
                    // on the feed instead of leaving the app.
                    it.startActivity(Intent(it, FeedActivity::class.java))
                    it.finish()
                }
            })
        }
    }
}

/**
 * Loads the logout page in a zero-size WebView so its cookies take part in the request, and calls
 * onLogout once after the page finishes or a load error occurs.
 */
@Composable
private fun LogoutWebView(onLogout: () -> Unit) {
    // Невидимый WebView открывает /auth/logout со своими cookie, затем вызывает onLogout.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                // The logout page may need scripts to run; cookies are enabled on the process-wide
                // CookieManager, which all WebViews in the app share.
                settings.javaScriptEnabled = true
                CookieManager.getInstance().setAcceptCookie(true)
                // The client owns the done flag, so the once-only guard lives exactly as long as
                // this WebView.
                webViewClient = object : WebViewClient() {
                    // onLogout вызывается только один раз.
                    private var done = false

                    // onPageFinished can fire more than once, for example across redirects; only
                    // the first call counts.
                    override fun onPageFinished(view: WebView, url: String?) {
                        if (done) return
                        done = true
                        // onLogout is delayed 1200 ms on the view's own handler, after the page
                        // reports finished.
                        view.postDelayed({ onLogout() }, 1200)
                    }

                    // This overload can report failures of subresources as well as of the page
                    // itself; whichever callback runs first sets done and blocks the other.
                    override fun onReceivedError(
                        view: WebView,
                        request: android.webkit.WebResourceRequest,
                        error: android.webkit.WebResourceError,
                    ) {
                        if (done) return
                        // При ошибке загрузки всё равно возвращаем пользователя.
                        done = true
                        // On error onLogout runs at once, without the delay used after a
                        // successful load.
                        onLogout()
                    }
                }
                // The site comes from Api.BASE_URL. The view stays attached at zero size so that the
                // page still loads.
                loadUrl("${Api.BASE_URL}/auth/logout")
            }
        },
        modifier = Modifier.size(0.dp),
    )
}

/**
 * Builds an hour count with the Russian plural rule, checking teens first: 1 → "1 час", 3 → "3
 * часа", 5 → "5 часов", 11 → "11 часов", 21 → "21 час", 112 → "112 часов".
 */
private fun pluralHours(h: Int): String {
    val mod100 = h % 100
    val mod10 = h % 10
    val word = when {
        mod100 in 11..14 -> "часов"
        mod10 == 1 -> "час"
        mod10 in 2..4 -> "часа"
        else -> "часов"
    }
    return "$h $word"
}

/**
 * Picks one of three Russian plural forms by the same rule as pluralHours, without prefixing the
 * number. Teens are tested first, so 11–14 take many even though their last digit is 1–4. A
 * negative n gives negative remainders and so always takes many.
 */
internal fun pluralWord(n: Int, one: String, few: String, many: String): String {
    val mod100 = n % 100
    val mod10 = n % 10
    return when {
        mod100 in 11..14 -> many
        mod10 == 1 -> one
        mod10 in 2..4 -> few
        else -> many
    }
}

// ─── Level card ─────────────────────────────────────────────────────────────

// Бейдж уровня: по 20 уровней на бейдж, всего 5 бейджей.
internal fun levelBadgeRes(level: Int): Int {
    // Integer division puts levels 1–20 in tier 0, 21–40 in tier 1, and so on; for example level
    // 45 gives 44 / 20 = 2, the scholar badge. Kotlin division truncates toward zero, so level 0
    // gives 0, while level -25 gives -1.
    val tierIndex = (level - 1) / 20
    // Clamping gives out-of-range levels a badge: -1 becomes 0 (ramen), and level 101 gives 5,
    // which becomes 4 (torii).
    return when (tierIndex.coerceIn(0, 4)) {
        0 -> R.drawable.level1_badge_ramen
        1 -> R.drawable.level2_badge_kitsune
        2 -> R.drawable.level3_badge_scholar
        3 -> R.drawable.level4_badge_moonwitch
        else -> R.drawable.level5_badge_torii
    }
}

/**
 * Shows the level badge, its name and a progress bar. Nullable response fields get defaults: level
 * 1, an empty name and a tier size of 0, which is shown as the maximum level.
 */
@Composable
private fun LevelCard(response: ProfileResponse, modifier: Modifier = Modifier) {
    val level = response.level ?: 1
    val levelName = response.level_name ?: ""
    val tierSize = response.tier_size ?: 0
    val hoursIntoTier = response.hours_into_tier ?: 0
    val hoursNeeded = response.hours_needed ?: 0
    // На максимальном уровне (tier_size == 0) полоска заполнена полностью;
    // иначе — доля текущего тира.
    val progress = if (tierSize > 0) hoursIntoTier.toFloat() / tierSize.toFloat() else 1f
    // Keeps the fill inside the track when the server's numbers disagree: 30 of 50 gives 0.6, a 60
    // % fill, while 60 of 50 gives 1.2, which is clamped to a full bar.
    val progressClamped = progress.coerceIn(0f, 1f)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(vastBgElevated)
            .border(1.dp, vastBorder, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "USER LEVEL",
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = vastTextMuted,
            modifier = Modifier.padding(bottom = 12.dp),
        )
        // The badge image uses the same clamped tier lookup, so any level has a badge to show.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(id = levelBadgeRes(level)),
                contentDescription = levelName,
                modifier = Modifier.size(56.dp),
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = "УРОВЕНЬ $level: $levelName",
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = vastText,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Полоса прогресса с подписью поверх; ширина заливки — по progress.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(vastBg)
                .border(1.dp, vastBorder, RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // fillMaxWidth(fraction) fixes the width first, so the following fillMaxSize only
            // stretches the height to the track's 28 dp. At zero progress the fill has zero width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progressClamped)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(14.dp))
                    .background(vastAccentSoft),
            )
            // Declared after the fill, so it draws on top of it; it is centered in the whole
            // track, not in the filled part.
            Text(
                text = if (tierSize > 0) {
                    "До следующего уровня: $hoursIntoTier/$tierSize часов"
                } else {
                    "Максимальный уровень"
                },
                fontSize = 12.sp,
                color = vastText,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}

// ─── Stats row ──────────────────────────────────────────────────────────────

@Composable
private fun StatsRow(response: ProfileResponse, modifier: Modifier = Modifier) {
    // IntrinsicSize.Min, together with fillMaxHeight in each StatCard, makes all three cards as
    // tall as the tallest one, for example when one label wraps to two lines. The weights give
    // them equal widths.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Watch hours are shown with a fixed short suffix, so no plural form is chosen here.
        StatCard(
            value = "${response.watch_hours ?: 0} ч",
            label = "Время просмотра",
            iconDraw = { color -> drawEyeIcon(color) },
            modifier = Modifier.weight(1f),
        )
        // The label follows the count: 3 → "закладки", 5 → "закладок", 21 → "закладка"; a missing
        // count shows 0 with "закладок".
        StatCard(
            value = (response.bookmark_count ?: 0).toString(),
            label = pluralWord(response.bookmark_count ?: 0, "закладка", "закладки", "закладок"),
            iconDraw = { color -> drawBookmarkIcon(color) },
            modifier = Modifier.weight(1f),
        )
        // Uses the same rule with the comment forms, for example 2 → "комментария", 11 →
        // "комментариев".
        StatCard(
            value = (response.comment_count ?: 0).toString(),
            label = pluralWord(response.comment_count ?: 0, "комментарий", "комментария", "комментариев"),
            iconDraw = { color -> drawCommentIcon(color) },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * One statistic tile. The caller passes the icon as a DrawScope lambda, and the tile draws it on a
 * 20 dp canvas in the muted color.
 */
@Composable
private fun StatCard(
    value: String,
    label: String,
    iconDraw: DrawScope.(Color) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(14.dp))
            .background(vastBgElevated)
            .border(1.dp, vastBorder, RoundedCornerShape(14.dp))
            .padding(horizontal = 8.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The lambda runs with this Canvas as its DrawScope receiver, so the icon functions scale
        // to its 20 dp size.
        Canvas(modifier = Modifier.size(20.dp)) {
            iconDraw(vastTextMuted)
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = value,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            color = vastText,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = label,
            fontSize = 11.sp,
            color = vastTextMuted,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
        )
    }
}

// ─── Иконки статистики, рисуются на сетке 24×24 ─────────────────────────────

internal fun DrawScope.drawEyeIcon(color: Color) {
    // s maps a 24-unit design grid onto the canvas. Only the width is read, so the icons assume a
    // square canvas. On the 20 dp canvas one unit is 20/24 dp, and the 2-unit stroke is about 1.67
    // dp.
    val s = size.width / 24f
    val stroke = Stroke(width = 2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // outer
    val path = androidx.compose.ui.graphics.Path().apply {
        // The almond outline runs from the left corner (2,12) over the top through (12,5) to
        // (22,12), then back under the bottom through (12,19). Each curve's first control point
        // equals its start point, which keeps the corners pointed.
        moveTo(2f * s, 12f * s)
        cubicTo(2f * s, 12f * s, 5.5f * s, 5f * s, 12f * s, 5f * s)
        cubicTo(18.5f * s, 5f * s, 22f * s, 12f * s, 22f * s, 12f * s)
        cubicTo(22f * s, 12f * s, 18.5f * s, 19f * s, 12f * s, 19f * s)
        cubicTo(5.5f * s, 19f * s, 2f * s, 12f * s, 2f * s, 12f * s)
        close()
    }
    drawPath(path = path, color = color, style = stroke)
    // The pupil is a 3-unit ring at the grid center, drawn with the same stroke as the outline.
    drawCircle(color = color, radius = 3f * s, center = Offset(12f * s, 12f * s), style = stroke)
}

/**
 * Draws a bookmark outline on the same 24-unit grid and stroke as the eye icon.
 */
internal fun DrawScope.drawBookmarkIcon(color: Color) {
    val s = size.width / 24f
    val stroke = Stroke(width = 2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val path = androidx.compose.ui.graphics.Path().apply {
        // The body spans x 5–19 from y 3 down to y 21, with a V notch rising to (12,17). The step
        // from (18,3) to (19,4), and the closing segment from (5,4) back to (6,3), cut both top
        // corners.
        moveTo(6f * s, 3f * s)
        lineTo(18f * s, 3f * s)
        lineTo(19f * s, 4f * s)
        lineTo(19f * s, 21f * s)
        lineTo(12f * s, 17f * s)
        lineTo(5f * s, 21f * s)
        lineTo(5f * s, 4f * s)
        close()
    }
    drawPath(path = path, color = color, style = stroke)
}

/**
 * Draws a speech bubble: a box spanning x 4–20 and y 4–16, with a tail running from (10,16) down
 * to (6,20) and back up to (6,16).
 */
internal fun DrawScope.drawCommentIcon(color: Color) {
    val s = size.width / 24f
    val stroke = Stroke(width = 2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val path = androidx.compose.ui.graphics.Path().apply {
        moveTo(4f * s, 4f * s)
        lineTo(20f * s, 4f * s)
        lineTo(20f * s, 16f * s)
        lineTo(10f * s, 16f * s)
        lineTo(6f * s, 20f * s)
        lineTo(6f * s, 16f * s)
        lineTo(4f * s, 16f * s)
        close()
    }
    drawPath(path = path, color = color, style = stroke)
}

/**
 * Lets the user pick a theme from one card per VastThemeOption, marking the current choice.
 */
@Composable
private fun ThemeSection(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The local copy is read from VastThemeState.current only on first composition. Each click
    // updates it together with VastThemeState.set, so the selection mark here redraws at once.
    var current by remember { mutableStateOf(VastThemeState.current) }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "ТЕМА ИНТЕРФЕЙСА",
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = vastTextMuted,
            modifier = Modifier
                .align(Alignment.Start)
                .padding(bottom = 10.dp),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One card per enum entry, in declaration order, each weighted to an equal share of
            // the row.
            VastThemeOption.entries.forEach { option ->
                ThemeCard(
                    option = option,
                    selected = current == option,
                    onClick = {
                        current = option
                        VastThemeState.set(context, option)
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * One selectable theme tile: a palette preview, the theme's name and a radio-style mark. Selection
 * is shown by a thicker accent border.
 */
@Composable
private fun ThemeCard(
    option: VastThemeOption,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The preview uses the option's own palette, while the tile frame, label and mark use the
    // active theme's colors, so every option shows its real colors whichever theme is on.
    val palette = paletteFor(option)
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(vastBgElevated)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) vastAccent else vastBorder,
                shape = RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Превью палитры темы.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(palette.bg)
                .border(1.dp, palette.border, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Three preview bars, 5 dp apart: the first is accent-colored at 70 % width, the
                // other two are full-width bars in the palette's elevated color.
                for (i in 0 until 3) {
                    val accentLine = i == 0
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(
                                when {
                                    accentLine -> 0.7f
                                    i == 1 -> 1f
                                    else -> 1f
                                },
                            )
                            .height(7.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (accentLine) palette.accent else palette.bgElevated),
                    )
                }
            }
        }
        Text(
            text = option.displayName,
            fontSize = 12.sp,
            color = vastText,
            modifier = Modifier.padding(top = 8.dp),
        )
        Spacer(Modifier.height(6.dp))
        // Radio mark: the outer ring's radius is half the 16 dp canvas. When selected, a filled
        // dot of radius 8 − 3 = 5 dp is drawn inside it.
        Canvas(modifier = Modifier.size(16.dp)) {
            val radius = size.width / 2f
            drawCircle(
                color = if (selected) vastAccent else vastTextMuted,
                radius = radius,
                style = Stroke(width = 1.5.dp.toPx()),
            )
            if (selected) {
                drawCircle(
                    color = vastAccent,
                    radius = size.width / 2f - 3.dp.toPx(),
                    center = Offset(size.width / 2f, size.height / 2f),
                )
            }
        }
    }
}

/**
 * Unwraps the ContextWrapper chain through baseContext and returns the first Activity found. It
 * returns null when the context is not a ContextWrapper at all, or when the chain ends without
 * reaching an Activity. For example, a ContextThemeWrapper around an Activity is unwrapped in one
 * step.
 */
internal fun findActivity(context: Context): android.app.Activity? {
    var c = context
    while (c is ContextWrapper) {
        if (c is android.app.Activity) return c
        c = c.baseContext
    }
    return null
}

