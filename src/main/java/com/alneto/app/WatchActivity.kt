/*
 * Shows the watch screen full-screen. It installs the crash handler, draws edge to edge under
 * transparent system bars and the display cutout, and reads an anime id and episode number from
 * the launching intent. These are passed to WatchScreen, whose back callback finishes the
 * activity; opening and closing each play a paired slide and fade animation.
 */
package com.alneto.app

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat

class WatchActivity : ComponentActivity() {

    companion object {
        const val EXTRA_ANIME_ID = "extra_anime_id"
        const val EXTRA_EPISODE  = "extra_episode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashHandler.install(this)
        // Content now draws behind the system bars, so the transparent bar colors set below show
        // the Compose UI underneath.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Cutout modes exist only from API 28; short-edges mode lets content extend into the notch
        // area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) window.isNavigationBarContrastEnforced = false
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // False gives light bar icons, suited to dark content.
            isAppearanceLightStatusBars     = false
            isAppearanceLightNavigationBars = false
        }

        overridePendingTransition(R.anim.vast_slide_up_in, R.anim.vast_fade_out)

        // A missing id becomes an empty string and a missing episode defaults to 1, so WatchScreen
        // never receives null.
        val animeId = intent.getStringExtra(EXTRA_ANIME_ID) ?: ""
        val episode = intent.getIntExtra(EXTRA_EPISODE, 1)

        setContent {
            AlneToTheme {
                WatchScreen(
                    animeId    = animeId,
                    episodeNum = episode,
                    onBack     = { finish() },
                )
            }
        }
    }

    /**
     * Every exit that goes through finish, including the onBack callback, plays the reverse of the
     * opening transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.vast_fade_in, R.anim.vast_slide_up_out)
    }
}
