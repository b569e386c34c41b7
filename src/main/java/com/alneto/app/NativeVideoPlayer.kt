package com.alneto.app

import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage

/**
 * The video surface around [exoPlayer]; the caller owns the player (prepares and releases it).
 * [duration] receives the media duration once the player is READY. The poster covers the surface
 * until playback has started; a tap toggles play/pause.
 */
@Composable
fun NativeVideoPlayer(
    exoPlayer: ExoPlayer,
    duration: MutableLongState,
    poster: String?,
    modifier: Modifier = Modifier,
) {
    val isPlaying = remember { mutableStateOf(false) }
    val hasStartedPlayback = remember { mutableStateOf(false) }
    val currentVideoSize = remember { mutableStateOf<VideoSize?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(exoPlayer) {
        val listener = NativeVideoPlayerListener(isPlaying, hasStartedPlayback, exoPlayer, duration)
        exoPlayer.addListener(listener)
        NativeVideoPlayerListenerDisposable(exoPlayer, listener)
    }
    DisposableEffect(exoPlayer) {
        val videoSizeListener = NativeVideoPlayerVideoSizeListener(currentVideoSize)
        exoPlayer.addListener(videoSizeListener)
        NativeVideoPlayerVideoSizeDisposable(exoPlayer, videoSizeListener)
    }
    DisposableEffect(lifecycleOwner, exoPlayer) {
        // Pauses when the activity goes to the background and resumes only what was playing then.
        var resumeOnReturn = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    resumeOnReturn = exoPlayer.playWhenReady
                    exoPlayer.pause()
                }
                Lifecycle.Event.ON_RESUME -> if (resumeOnReturn) exoPlayer.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        NativeVideoPlayerObserverDisposable(lifecycleOwner, observer)
    }

    // Until the first frame size arrives the surface keeps 16:9; an unknown height also falls back.
    val size = currentVideoSize.value
    val ratio = if (size != null && size.width > 0 && size.height > 0)
        size.width * size.pixelWidthHeightRatio / size.height else 16f / 9f
    Box(
        modifier.background(Color.Black).clickable {
            if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
        },
        contentAlignment = Alignment.Center,
    ) {
        // media3-ui's PlayerView is not used: a plain SurfaceView is handed to the player.
        AndroidView(
            factory = { SurfaceView(it).also { view -> exoPlayer.setVideoSurfaceView(view) } },
            modifier = Modifier.aspectRatio(ratio),
        )
        if (!hasStartedPlayback.value && poster != null) {
            AsyncImage(model = poster, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (hasStartedPlayback.value && !isPlaying.value) {
            Icon(
                Icons.Filled.PlayArrow, "Воспроизвести",
                Modifier.size(56.dp).background(Color.Black.copy(0.45f), CircleShape),
                tint = Color.White,
            )
        }
    }
}
