/*
 * Hosts the manga reader as a full-screen activity. It draws edge to edge behind transparent
 * system bars with light bar icons, closes at once when no manga id is passed, and otherwise shows
 * MangaReaderScreen in AlneToTheme. The current chapter lives in saveable Compose state, and the
 * screen's callback replaces it.
 */
package com.alneto.app

import android.graphics.Color as AndroidColor
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat

class MangaReaderActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashHandler.install(this)
        // Lets content draw under the status and navigation bars so the transparent colours below
        // show the reader behind them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = AndroidColor.TRANSPARENT
        window.navigationBarColor = AndroidColor.TRANSPARENT
        // This property exists only from API 29; turning it off stops the system scrim over the
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) window.isNavigationBarContrastEnforced = false
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }

        val mangaId = intent.getStringExtra(EXTRA_MANGA_ID)
        // A missing or blank id ends the activity, and the return keeps setContent from running.
        if (mangaId.isNullOrBlank()) {
            finish()
            return
        }
        overridePendingTransition(R.anim.vast_slide_up_in, R.anim.vast_fade_out)

        setContent {
            AlneToTheme {
                // The chapter starts from the intent extras and then changes in place through
                // onNavigateChapter. Saved with the instance state, so a recreated activity stays
                // on the chapter it showed.
                var volume by rememberSaveable { mutableStateOf(intent.getStringExtra(EXTRA_VOLUME)) }
                // Either value may be null when its extra was not supplied and is passed to the
                // screen as is.
                var number by rememberSaveable { mutableStateOf(intent.getStringExtra(EXTRA_NUMBER)) }
                MangaReaderScreen(
                    mangaId = mangaId,
                    volume = volume,
                    number = number,
                    onBack = { finish() },
                    onNavigateChapter = { newVolume, newNumber ->
                        volume = newVolume
                        number = newNumber
                    },
                )
            }
        }
    }

    /**
     * Every exit, including the early finish for a missing id and onBack, plays the reverse of the
     * slide-up entry.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.vast_fade_in, R.anim.vast_slide_up_out)
    }

    companion object {
        const val EXTRA_MANGA_ID = "extra_manga_id"
        const val EXTRA_VOLUME = "extra_volume"
        const val EXTRA_NUMBER = "extra_number"
    }
}
