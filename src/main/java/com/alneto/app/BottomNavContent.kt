/*
 * Draws the bottom navigation bar from shared state holding the current destination and login
 * flag, and writes each chosen destination back into that state.
 */
package com.alneto.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import dev.chrisbanes.haze.HazeState

class BottomNavContent(
    private val hazeState: HazeState,
    private val current: MutableState<NavDestination>,
    private val isLoggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Reading current.value here ties this composable to that state, so the assignment in
        // onNavigate redraws the bar with the new selection.
        BottomNavBar(
            current = current.value,
            loggedIn = isLoggedIn.value,
            onNavigate = { dest -> current.value = dest },
            state = hazeState,
        )
    }
}
