/*
 * Draws nine pink petals that fall over and over across the background of whatever space it is
 * given. SakuraPetals measures the available area in pixels, creates the random petal specs once
 * and passes each one to Petal along with that size. Each Petal runs its own endless linear
 * animation from 0 to 1. It derives position, sideways drift, rotation and opacity from that
 * single progress value. Petals start after staggered delays, so they do not fall in step.
 */
package com.alneto.app

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.random.Random

private val PetalColor = Color(0xFFFFB7C5)

/**
 * Kilka lekko przezroczystych płatków spadających w tle.
 */
@Composable
fun SakuraPetals(modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier.fillMaxSize()) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()

        // Skips drawing while the area is unmeasured or has zero size.
        if (width <= 0f || height <= 0f) return@BoxWithConstraints

        // Kept across recompositions so petals keep their random placement; for index 3 the first
        // start is delayed by 1050 to 2149 ms.
        val petals = remember {
            List(9) { index ->
                PetalSpec(
                        leftFraction = Random.nextFloat(),
                        sizeDp = (7 + Random.nextInt(6)).dp,
                        durationMs = 6800 + (Random.nextInt(4_600)),
                        delayMs = 350 * index + (Random.nextInt(1_100))
                )
            }
        }

        petals.forEach { spec -> Petal(spec, width, height) }
    }
}

@Composable
private fun Petal(spec: PetalSpec, parentWidth: Float, parentHeight: Float) {
    val infinite = rememberInfiniteTransition(label = "sakura")

    val progress by
            infinite.animateFloat(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec =
                            infiniteRepeatable(
                                    animation = tween(spec.durationMs, easing = LinearEasing),
                                    initialStartOffset =
                                            StartOffset(spec.delayMs, StartOffsetType.Delay)
                            ),
                    label = "sakuraProgress"
            )

    val density = LocalDensity.current
    // A 10 dp petal becomes 4.2 dp wide and 19 dp tall.
    val widthDp = spec.sizeDp * 0.42f
    val heightDp = spec.sizeDp * 1.9f

    // Starts one petal height above the top and ends at three quarters of the parent height; with
    // a 1000 px parent and a 40 px petal, the top edge moves from -40 to 750 px.
    val topFromFall =
            run {
                val heightPx = density.run { heightDp.toPx() }
                -heightPx + progress * (parentHeight * 0.75f + heightPx)
            }

    // Drifts right by up to 30 dp as the petal falls, then jumps back when the cycle restarts.
    val sway = progress * density.run { 30.dp.toPx() }
    val baseLeftPx = spec.leftFraction * parentWidth
    val rotation = progress * 280f
    // Fade in over the first 10%, hold, then fade out
    val petalAlpha =
            when {
                // At progress 0.05 alpha is 0.5 × 0.75 = 0.375; at 0.725 it is again 0.375, and it
                // reaches 0 at 1.
                progress < 0.1f -> progress / 0.1f
                progress < 0.45f -> 1f
                else -> (1f - (progress - 0.45f) / 0.55f).coerceAtLeast(0f)
            } * 0.75f

    Box(
            Modifier.offset {
                        IntOffset(
                                (baseLeftPx + sway).roundToInt(),
                                topFromFall.roundToInt()
                        )
                    }
                    .size(width = widthDp, height = heightDp)
                    .graphicsLayer {
                        rotationZ = rotation
                        alpha = petalAlpha
                    }
                    .clip(RoundedCornerShape(topStartPercent = 0, topEndPercent = 50, bottomStartPercent = 0, bottomEndPercent = 50))
                    .background(PetalColor)
    )
}
