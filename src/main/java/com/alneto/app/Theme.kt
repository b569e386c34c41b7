/*
 * Maps the current theme option to one of the palettes defined here and exposes it in two ways:
 * top-level color getters that look up the palette on every read, and AlneToTheme, which wraps
 * content in a MaterialTheme whose color scheme is built from that same palette. Both paths read
 * VastThemeState.current, so they agree whenever they are read in the same state.
 */
package com.alneto.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val darkPalette = VastPalette(
    bg = Color(0xFF12081A),
    bgElevated = Color(0xFF1A0F24),
    text = Color(0xFFFFFFFF),
    textMuted = Color(0xFF9CA3AF),
    accent = Color(0xFFF2AFC4),
    accentSoft = Color(0x26F2AFC4),
    border = Color(0xFF2C2440),
    isLight = false,
)

val advaitaPalette = VastPalette(
    bg = Color(0xFF0A0A0A),
    bgElevated = Color(0xFF181818),
    text = Color(0xFFF0F0F0),
    textMuted = Color(0xFFA8A8A8),
    accent = Color(0xFFEA4C87),
    accentSoft = Color(0x26EA4C87),
    border = Color(0xFF262626),
    isLight = false,
)

val lightPalette = VastPalette(
    bg = Color(0xFFFFFFFF),
    bgElevated = Color(0xFFF8EEF2),
    text = Color(0xFF221A20),
    textMuted = Color(0xFF8C7A83),
    accent = Color(0xFFEA4C87),
    accentSoft = Color(0x26EA4C87),
    border = Color(0xFFEBD9E0),
    isLight = true,
)

/**
 * The when has no else branch, so adding a VastThemeOption value requires a new case here.
 */
fun paletteFor(option: VastThemeOption): VastPalette = when (option) {
    VastThemeOption.DARK -> darkPalette
    VastThemeOption.LIGHT -> lightPalette
}

/**
 * Each getter has no backing field and repeats the lookup on every access, so a change to
 * VastThemeState.current shows up on the next read instead of being captured once.
 */
val vastBg: Color
    get() = paletteFor(VastThemeState.current).bg
val vastBgElevated: Color
    get() = paletteFor(VastThemeState.current).bgElevated
val vastText: Color
    get() = paletteFor(VastThemeState.current).text
val vastTextMuted: Color
    get() = paletteFor(VastThemeState.current).textMuted
val vastAccent: Color
    get() = paletteFor(VastThemeState.current).accent
val vastAccentSoft: Color
    get() = paletteFor(VastThemeState.current).accentSoft
val vastBorder: Color
    get() = paletteFor(VastThemeState.current).border

@Composable
fun AlneToTheme(content: @Composable () -> Unit) {
    val palette = paletteFor(VastThemeState.current)

    // isLight chooses the Material base scheme, so any color role not set below keeps that base
    // scheme's default.
    val colorScheme = if (palette.isLight) {
        lightColorScheme(
            primary = palette.accent,
            background = palette.bg,
            onPrimary = palette.bg,
            onBackground = palette.text,
            surface = palette.bgElevated,
            onSurface = palette.text,
            surfaceVariant = palette.bgElevated,
            onSurfaceVariant = palette.textMuted,
            outline = palette.border,
            secondary = palette.accentSoft,
            onSecondary = palette.text,
        )
    } else {
        // Same role mapping as the light branch; onPrimary takes the background color, so content
        // on accent-filled elements is drawn in the page background color.
        darkColorScheme(
            primary = palette.accent,
            background = palette.bg,
            onPrimary = palette.bg,
            onBackground = palette.text,
            surface = palette.bgElevated,
            onSurface = palette.text,
            surfaceVariant = palette.bgElevated,
            onSurfaceVariant = palette.textMuted,
            outline = palette.border,
            secondary = palette.accentSoft,
            onSecondary = palette.text,
        )
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}
