/*
 * Theme choices; storageKey is persisted, displayName is shown to users.
 */
package com.alneto.app

enum class VastThemeOption(val storageKey: String, val displayName: String) {
    DARK("dark", "Тёмная"),
    LIGHT("light", "Светлая"),
}
