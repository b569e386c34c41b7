/*
 * Stateless singleton that forwards each (DrawScope, Color) call to drawEyeIcon on that scope.
 */
package com.alneto.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

object EyeIconDrawer : (DrawScope, Color) -> Unit {

    override fun invoke(scope: DrawScope, color: Color) {
        scope.drawEyeIcon(color)
    }
}
