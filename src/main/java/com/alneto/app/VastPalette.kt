/*
 * Immutable set of theme colors; isLight marks light palettes.
 */
package com.alneto.app

import androidx.compose.ui.graphics.Color

class VastPalette internal constructor(
    val bg: Color,
    val bgElevated: Color,
    val text: Color,
    val textMuted: Color,
    val accent: Color,
    val accentSoft: Color,
    val border: Color,
    val isLight: Boolean,
)
