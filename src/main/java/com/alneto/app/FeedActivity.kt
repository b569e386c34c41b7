package com.alneto.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/** The launcher: the four tabs, the detail layers and the bottom bar. */
class FeedActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashHandler.install(this)
        // Content draws behind the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        TabPrefetch.warmUp(this)
        setContent { AlneToTheme { FeedActivityContent(this).Content() } }
    }
}

/** The system bars' icons follow the theme: dark icons on the light palette. */
internal fun themeEffect(activity: FeedActivity) {
    val light = paletteFor(VastThemeState.current).isLight
    WindowCompat.getInsetsController(activity.window, activity.window.decorView).apply {
        isAppearanceLightStatusBars = light
        isAppearanceLightNavigationBars = light
    }
}

/** Tells the bar whether an account is signed in: a profile loads only with a session. */
internal suspend fun showBottomBarEffect(activity: FeedActivity, setter: (Boolean) -> Unit) {
    setter(TabPrefetch.profileOrNull() != null)
}

/** One tab; a card pushes its id onto the anime or manga stack, which opens its detail layer. */
@Composable
internal fun TabContent(
    hazeState: HazeState,
    animeStack: MutableState<List<String>>,
    mangaStack: MutableState<List<String>>,
    dest: NavDestination,
) {
    val openAnime: (String) -> Unit = { id -> if (id.isNotEmpty()) animeStack.value += id }
    val openManga: (String) -> Unit = { id -> if (id.isNotEmpty()) mangaStack.value += id }
    // The tabs are the blur source that the bottom bar samples.
    Box(Modifier.fillMaxSize().hazeSource(hazeState)) {
        when (dest) {
            NavDestination.Home -> FeedScreen(onAnimeClick = openAnime, onMangaClick = openManga)
            NavDestination.Discover -> DiscoverScreen(onItemClick = openAnime)
            NavDestination.Bookmarks -> BookmarksScreen(onItemClick = openAnime)
            NavDestination.Profile -> ProfileScreen()
        }
    }
}

@Composable
internal fun FeedBottomBar(
    hazeState: HazeState,
    current: NavDestination,
    loggedIn: Boolean,
    onSelect: (NavDestination) -> Unit,
) = BottomNavBar(current = current, loggedIn = loggedIn, onNavigate = onSelect, state = hazeState)
