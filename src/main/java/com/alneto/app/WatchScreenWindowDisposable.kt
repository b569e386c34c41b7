/*
 * Restores the window when the watch screen's effect is disposed: it clears keep-screen-on so the
 * display may sleep again, and shows the system bars. If the activity or its window is null,
 * nothing happens.
 */
package com.alneto.app

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class WatchScreenWindowDisposable(
    private val watchActivity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        watchActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        watchActivity?.window?.let { window ->
            WindowCompat.getInsetsController(window, window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
