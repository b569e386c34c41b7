/*
 * Holds the selected theme as Compose state, restores it from shared preferences at startup and
 * saves each change.
 */
package com.alneto.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object VastThemeState {
    private const val PREFS = "vast_theme_prefs"
    private const val KEY = "theme_option"
    var current by mutableStateOf(VastThemeOption.DARK)

    fun load(context: Context) {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        // A missing or unrecognised stored key falls back to DARK.
        current = VastThemeOption.entries.firstOrNull { it.storageKey == raw } ?: VastThemeOption.DARK
    }

    fun set(context: Context, option: VastThemeOption) {
        // The state changes first so the UI recomposes at once, while apply() writes to disk
        // asynchronously.
        current = option
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, option.storageKey)
            .apply()
    }
}
