package com.alneto.app

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * The voice to select: the one whose label equals the last chosen label, else the first one.
 */
internal fun chooseVoice(voices: List<Voice>, preferredLabel: String?): Voice? =
    voices.firstOrNull { preferredLabel != null && it.label == preferredLabel } ?: voices.firstOrNull()

/**
 * The link handed to the player: the first link of the `default` quality, else of the highest
 * numeric quality, else the manifest.
 */
internal fun streamSource(stream: StreamDirectResponse): String? {
    val links = stream.default?.let { stream.links[it.toString()] }
        ?: stream.links.maxByOrNull { it.key.toIntOrNull() ?: -1 }?.value
    return links?.firstNotNullOfOrNull { it.src } ?: stream.manifest
}

/**
 * The skip control for a playback position: its label and the position (ms) past the range, while
 * the position lies inside the opening or the ending; null outside both. Ranges are in seconds.
 */
internal fun skipAt(skip: SkipInfo?, positionMs: Long): Pair<String, Long>? {
    for ((label, range) in listOf("Пропустить опенинг" to skip?.opening, "Пропустить эндинг" to skip?.ending)) {
        val start = range?.start ?: continue
        val end = range.end ?: continue
        if (positionMs in start * 1000L until end * 1000L) return label to end * 1000L
    }
    return null
}

/**
 * Click of the skip control (through SkipClick): seeks to [skipTarget], the end of the
 * range the control names, clamped to a known [duration], then hides the control and clears its
 * label [skipLabel] until the position enters another range.
 */
fun skipToTarget(
    player: ExoPlayer,
    skipLabel: MutableState<String>,
    skipTarget: MutableLongState,
    duration: MutableLongState,
    showSkip: MutableState<Boolean>,
) {
    // The duration is 0 until the player is READY, and then it cannot clamp anything.
    val target = if (duration.longValue > 0) minOf(skipTarget.longValue, duration.longValue) else skipTarget.longValue
    player.seekTo(target)
    showSkip.value = false
    skipLabel.value = ""
}

@Composable
fun WatchScreen(animeId: String, episodeNum: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    val episode = remember { mutableStateOf(episodeNum) }
    val voicesState = remember { mutableStateOf<VoicesState>(VoicesState.Loading) }
    val selectedVoice = remember { mutableStateOf<Voice?>(null) }
    // Kept for the whole screen, so the next episode opens with the same voice when it has one.
    val preferredVoiceLabel = remember { mutableStateOf<String?>(null) }
    val stream = remember { mutableStateOf<StreamDirectResponse?>(null) }
    val streamError = remember { mutableStateOf<String?>(null) }
    // A consumed prefetch for the voice chosen here, taken by the stream effect instead of a load.
    val prefetched = remember { mutableStateOf<PrefetchedStream?>(null) }
    val animeDetail = remember { mutableStateOf<AnimeDetailResponse?>(null) }
    val episodePreviews = remember { mutableStateOf<List<String?>>(emptyList()) }
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val playerReady = remember { mutableStateOf(false) }
    val isVideoPlaying = remember { mutableStateOf(false) }
    val duration = remember { mutableLongStateOf(0L) }
    val skipLabel = remember { mutableStateOf("") }
    val skipTarget = remember { mutableLongStateOf(0L) }
    val showSkip = remember { mutableStateOf(false) }
    val unsentWatchSeconds = remember { AtomicInteger(0) }

    BackHandler(onBack = onBack)
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity?.window?.let { window ->
            WindowCompat.getInsetsController(window, window.decorView).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        WatchScreenWindowDisposable(activity)
    }
    // Effects are disposed in reverse order, so declaring the release first frees the player only
    // after every listener (here and in NativeVideoPlayer) has been removed.
    DisposableEffect(exoPlayer) { WatchScreenPlayerReleaseDisposable(exoPlayer) }
    DisposableEffect(exoPlayer) {
        val bufferListener = WatchScreenBufferListener(playerReady, isVideoPlaying)
        exoPlayer.addListener(bufferListener)
        WatchScreenBufferListenerDisposable(exoPlayer, bufferListener)
    }
    DisposableEffect(Unit) { WatchScreenWatchTimeDisposable(unsentWatchSeconds) }

    LaunchedEffect(animeId) {
        val detail = try { Api.getAnimeDetail(animeId) } catch (e: Exception) { return@LaunchedEffect }
        val eps = detail.episodes.mapNotNull { it.seria }
        // EpisodeItem looks previews up by episode number, hence maxEp + 1 slots.
        val previews = MutableList<String?>((eps.maxOrNull() ?: 0) + 1) { null }
        episodePreviews.value = previews.toList()
        animeDetail.value = detail
        coroutineScope { eps.map { async { fetchEpisodePoster(it, animeId) } }.awaitAll() }
            .forEach { (ep, poster) -> previews[ep] = poster }
        episodePreviews.value = previews
    }
    // Each load works on the values it is keyed on: by the time it runs, the state may already hold
    // the next ones, whose own restart does that work.
    val ep = episode.value
    val voiceKey = selectedVoice.value
    val streamKey = stream.value
    LaunchedEffect(ep) {
        // Clearing the voice first makes the stream effect reload even when the same voice is chosen.
        selectedVoice.value = null
        voicesState.value = VoicesState.Loading
        stream.value = null
        streamError.value = null
        val pre = StreamPrefetch.consume(animeId, ep)
        val voices = pre?.voicesResponse ?: try {
            Api.getVoices(animeId, ep)
        } catch (e: Exception) {
            // A cancelled load (episode switched or screen left) is not an error.
            if (e is CancellationException) throw e
            voicesState.value = VoicesState.Error(e.message ?: "")
            return@LaunchedEffect
        }
        voicesState.value = VoicesState.Loaded(voices)
        val voice = chooseVoice(voices.voices, preferredVoiceLabel.value)
        // The prefetch always takes the first voice; its stream is used only when
        // that is the voice chosen here.
        prefetched.value = pre?.takeIf { voice != null && it.selectedVoice == voice }
        selectedVoice.value = voice
    }
    LaunchedEffect(ep, voiceKey) {
        val voice = voiceKey ?: return@LaunchedEffect
        val pre = prefetched.value
        prefetched.value = null
        stream.value = null
        streamError.value = null
        when {
            pre?.streamResponse != null -> stream.value = pre.streamResponse
            pre?.streamError != null -> streamError.value = pre.streamError
            else -> try {
                stream.value = Api.getStreamDirect(animeId, ep, voice)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                streamError.value = e.message ?: ""
            }
        }
    }
    LaunchedEffect(streamKey) {
        val s = streamKey
        // The previous stream's duration must not clamp a skip in this one.
        duration.longValue = 0L
        if (s == null) {
            // Nothing of the previous episode or voice keeps playing while the next one loads.
            exoPlayer.stop()
            return@LaunchedEffect
        }
        val src = streamSource(s) ?: return@LaunchedEffect
        exoPlayer.setMediaItem(MediaItem.fromUri(src))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }
    LaunchedEffect(exoPlayer) {
        while (true) {
            val skip = skipAt(stream.value?.skip, exoPlayer.currentPosition)
            skipLabel.value = skip?.first ?: ""
            skipTarget.longValue = skip?.second ?: 0L
            showSkip.value = skip != null
            delay(1000)
            // Only seconds in which the video was really playing count as watched.
            if (isVideoPlaying.value) unsentWatchSeconds.incrementAndGet()
        }
    }

    Column(Modifier.fillMaxSize().background(vastBg).statusBarsPadding().verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = vastText)
            }
            Column(Modifier.weight(1f)) {
                Text(
                    animeDetail.value?.info?.title ?: "", color = vastText, fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                val label = selectedVoice.value?.label
                Text(
                    if (label != null) "Серия ${episode.value} · $label" else "Серия ${episode.value}",
                    color = vastTextMuted, fontSize = 13.sp, maxLines = 1,
                )
            }
        }
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black), contentAlignment = Alignment.Center) {
            val s = stream.value
            val error = streamError.value
            when {
                error != null -> Text(
                    "Не удалось загрузить видео: $error", color = Color.White,
                    textAlign = TextAlign.Center, modifier = Modifier.padding(24.dp),
                )
                s != null -> NativeVideoPlayer(exoPlayer, duration, s.poster, Modifier.fillMaxSize())
            }
            if (s != null && showSkip.value) {
                val onSkip = remember(exoPlayer) { SkipClick(exoPlayer, skipLabel, skipTarget, duration, showSkip) }
                Text(
                    skipLabel.value, color = Color.White, fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(20.dp))
                        .clickable(onClick = onSkip).padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
        }
        Text("Озвучка", color = vastText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 8.dp))
        when (val v = voicesState.value) {
            VoicesState.Loading -> Text("Загрузка озвучек…", color = vastTextMuted, modifier = Modifier.padding(horizontal = 16.dp))
            is VoicesState.Error -> Text("Не удалось загрузить озвучки: ${v.message}", color = vastTextMuted, modifier = Modifier.padding(horizontal = 16.dp))
            is VoicesState.Loaded -> {
                val voices = v.data.voices
                if (voices.isEmpty()) {
                    Text("Нет доступных озвучек", color = vastTextMuted, modifier = Modifier.padding(horizontal = 16.dp))
                } else {
                    val voiceItem = remember(voices) { WatchScreenVoiceItem(voices, selectedVoice, preferredVoiceLabel) }
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(voices.size, contentType = WatchScreenItemContentType(WatchScreenDefaultContentType, voices)) { voiceItem(this, it) }
                    }
                }
            }
        }
        val eps = animeDetail.value?.episodes?.mapNotNull { it.seria } ?: emptyList()
        if (eps.isNotEmpty()) {
            Text("Серии", color = vastText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(16.dp, 20.dp, 16.dp, 8.dp))
            val episodeItem = remember(eps) { EpisodeItem(eps, episodePreviews, animeDetail, episode) }
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(bottom = 24.dp)) {
                items(eps.size, contentType = WatchScreenItemContentType(WatchScreenDefaultContentType, eps)) { episodeItem(this, it) }
            }
        }
    }
}
