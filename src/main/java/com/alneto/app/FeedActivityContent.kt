/*
 * Builds the feed screen from a sliding tab area, anime and manga detail layers drawn over it, and
 * a bottom bar. Navigation lives in remembered Compose state: the selected tab, plus two lists of
 * ids used as back stacks, where the last id is the detail on screen. The stack state objects are
 * handed down so tabs and detail layers can push and pop. This composable reads the stack tops to
 * choose which layers appear and wires system back to pop them.
 */
package com.alneto.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeState

internal class FeedActivityContent(private val activity: FeedActivity) {

    @Composable
    fun Content() {
        val theme = VastThemeState.current
        // Keyed on the theme value, so the effect restarts each time the theme changes.
        LaunchedEffect(theme) { themeEffect(activity) }

        var navDestination by remember { mutableStateOf(NavDestination.Home) }
        var showBottomBar by remember { mutableStateOf(false) }
        // Keyed on Unit, so it starts once while this composable stays in composition; the setter
        // lets the effect toggle the bar.
        LaunchedEffect(Unit) { showBottomBarEffect(activity, setter = { showBottomBar = it }) }

        // The state objects go to the tabs and detail layers, which push and pop through them.
        val animeStackState = remember { mutableStateOf<List<String>>(emptyList()) }
        val mangaStackState = remember { mutableStateOf<List<String>>(emptyList()) }
        var animeStack by animeStackState
        var mangaStack by mangaStackState
        // An empty stack yields null, meaning no detail is open; a stack of ["a","b"] shows "b".
        val openAnimeId = animeStack.lastOrNull()
        val openMangaId = mangaStack.lastOrNull()

        // Android system back while inside a detail screen — pops one level of that dimension
        if (openMangaId != null) {
            BackHandler {
                mangaStack = mangaStack.dropLast(1)
            }
        }
        // Each press drops one id; once the last id is popped, openAnimeId becomes null and this
        // handler leaves composition.
        if (openAnimeId != null) {
            BackHandler {
                animeStack = animeStack.dropLast(1)
            }
        }

        val hazeState = remember { HazeState() }

        Box(
            modifier = Modifier.fillMaxSize().background(vastBg),
            contentAlignment = Alignment.TopStart,
        ) {
            // The direction comes from comparing enum ordinals: moving to a higher tab slides the
            // new tab in from the right (offset it) and the old one out to the left.
            AnimatedContent(
                targetState = navDestination,
                transitionSpec = {
                    val forward = targetState.ordinal > initialState.ordinal
                    (slideInHorizontally(tween(220)) { if (forward) it else -it } + fadeIn(tween(180))) togetherWith
                            (slideOutHorizontally(tween(220)) { if (forward) -it else it } + fadeOut(tween(160)))
                },
                label = "tab",
            ) { dest ->
                TabContent(hazeState, animeStackState, mangaStackState, dest)
            }

            AnimatedContent(
                targetState = openAnimeId,
                transitionSpec = { EnterTransition.None togetherWith ExitTransition.None },
                label = "animeDetail",
            ) { id ->
                AnimeDetailContent(animeStackState)(this, id)
            }

            // The manga layer is composed only while no anime detail is open; the manga stack
            // itself is kept, so it reappears after the anime stack empties.
            if (openAnimeId == null) {
                AnimatedContent(
                    targetState = openMangaId,
                    transitionSpec = { EnterTransition.None togetherWith ExitTransition.None },
                    label = "mangaDetail",
                ) { id ->
                    MangaDetailContent(mangaStackState)(this, id)
                }
            }

            // The bar is hidden while either detail layer is showing.
            AnimatedVisibility(
                visible = openAnimeId == null && openMangaId == null,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(tween(180)),
                exit = fadeOut(tween(140)),
            ) {
                // Selecting a tab writes navDestination, which retargets the tab AnimatedContent
                // above.
                FeedBottomBar(hazeState, navDestination, showBottomBar, onSelect = { navDestination = it })
            }
        }
    }

}
