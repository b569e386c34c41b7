package com.alneto.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Stateless singleton, so every caller shares one drawer instance across recompositions.
 */
internal object ModeCalendarDrawer : (DrawScope, Color) -> Unit {

    override fun invoke(scope: DrawScope, tint: Color) = with(scope) {
        drawCalendar(scope, tint)
    }
}
