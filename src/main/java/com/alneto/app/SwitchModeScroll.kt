package com.alneto.app

import androidx.compose.animation.core.spring
import androidx.compose.foundation.pager.PagerState

/**
 * Animates the pager to the target page with a spring.
 */
internal suspend fun switchModeScroll(pagerState: PagerState, targetPage: Int) {
    // Damping ratio 0.9, just under critical, allows only a slight overshoot before settling.
    pagerState.animateScrollToPage(
        page = targetPage,
        animationSpec = spring(dampingRatio = 0.9f, stiffness = 400f),
    )
}
