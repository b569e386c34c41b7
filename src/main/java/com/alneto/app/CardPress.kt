/*
 * Adds a press-and-release scale animation and a delayed click to any Modifier. One remembered
 * interaction source feeds both clickable and a collector that drives a shared Animatable, which
 * graphicsLayer reads when drawing. A press shrinks the scale to pressedScale over 90 ms, a
 * release waits holdMs and then springs back to 1, and a cancel springs back at once. The click
 * callback waits the same holdMs, so it runs as the spring-back begins.
 */
package com.alneto.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Press-and-hold scale effect for tappable cards/thumbnails.
 *
 * Scales down quickly on press, springs back to rest after release, and
 * fires [onClick] after a short hold delay.
 */
@Composable
fun Modifier.pressableCard(
    onClick: () -> Unit,
    pressedScale: Float = 0.95f,
    holdMs: Long = 110,
): Modifier {
    // Shared by clickable and the collector below, so the collector sees exactly this element's
    // press events.
    val interactionSource = remember { MutableInteractionSource() }
    val scale = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(interactionSource) {
        var releaseJob: Job? = null
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> {
                    // Drops a pending spring-back from an earlier release; otherwise a second
                    // press within holdMs (110 ms by default) would be pulled back to 1 while
                    // still held.
                    releaseJob?.cancel()
                    scale.animateTo(
                        targetValue = pressedScale,
                        animationSpec = tween(90, easing = FastOutSlowInEasing),
                    )
                }
                is PressInteraction.Release -> {
                    // Runs in its own coroutine so the delay does not stall the collector, letting
                    // a later Press or Cancel arrive and cancel this job.
                    releaseJob = scope.launch {
                        delay(holdMs)
                        // Settle back to rest with a spring.
                        scale.animateTo(
                            targetValue = 1f,
                            animationSpec = spring(
                                dampingRatio = 0.5f,
                                stiffness = 1500f,
                            ),
                        )
                    }
                }
                is PressInteraction.Cancel -> {
                    releaseJob?.cancel()
                    scale.animateTo(
                        targetValue = 1f,
                        animationSpec = spring(
                            dampingRatio = 0.5f,
                            stiffness = 1500f,
                        ),
                    )
                }
            }
        }
    }

    return this
        .clickable(
            interactionSource = interactionSource,
            indication = null, // disable default ripple
            onClick = {
                scope.launch {
                    delay(holdMs)
                    onClick()
                }
            },
        )
        .graphicsLayer {
            // Reading scale.value inside graphicsLayer updates the drawn scale on each animation
            // frame without recomposing the caller.
            scaleX = scale.value
            scaleY = scale.value
        }
}
