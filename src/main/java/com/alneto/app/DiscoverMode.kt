package com.alneto.app

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** The two pages of Discover: the season grid and the schedule by day. */
enum class DiscoverMode { Season, Schedule }

/** A loading placeholder that pulses between two strengths of the elevated background. */
fun Modifier.shimmerEffect(): Modifier = composed {
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "shimmerAlpha",
    )
    background(vastBgElevated.copy(alpha = alpha))
}
