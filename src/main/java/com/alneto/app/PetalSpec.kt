/*
 * Internal values for one petal: size in Dp, plus duration and delay in milliseconds.
 */
package com.alneto.app

import androidx.compose.ui.unit.Dp

internal data class PetalSpec(
    val leftFraction: Float,  // 0..1 horizontal
    val sizeDp: Dp,
    val durationMs: Int,
    val delayMs: Int
)
