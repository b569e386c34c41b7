/*
 * Renders a four-item bottom navigation row in which each item is a tappable column holding a
 * line-art icon above a short label. BottomNavBar draws the background and top border, then passes
 * its RowScope to NavItem so each item can take an equal share of the width. NavItem picks one
 * color from its selected flag and gives it to a draw function, which scales a 24-unit grid to the
 * canvas width. Taps only report the chosen destination through onNavigate.
 */
package com.alneto.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * Bottom navigation bar with an icon and a label per destination.
 * Uses a haze blur background when a [HazeState] is given, a translucent fill otherwise.
 */
@Composable
fun BottomNavBar(
    current: NavDestination,
    loggedIn: Boolean = false,
    label: String? = null,
    onNavigate: (NavDestination) -> Unit = {},
    state: HazeState? = null,
    modifier: Modifier = Modifier
) {
    // The background and border modifiers come before the padding and insets, so the blur or fill
    // also covers the 10 dp padding and the system navigation bar area.
    Row(
        modifier = modifier.fillMaxWidth()
            .then(
                if (state != null)
                    Modifier.hazeEffect(state, HazeStyle(vastBg, listOf(HazeTint(vastBg.copy(alpha = 0.55f))), 20.dp, 0f))
                else
                    Modifier.background(vastBgElevated.copy(alpha = 0.92f))
            )
            .drawBehind {
                // A 1 dp hairline along y = 0 forms the top edge and is drawn over the fill.
                val borderWidth = 1.dp.toPx()
                drawLine(vastBorder, Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = borderWidth)
            }
            .padding(vertical = 10.dp)
            .windowInsetsPadding(WindowInsets.navigationBars),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // An item is highlighted only when current equals its destination.
        NavItem(this, "Главная", current == NavDestination.Home,
            onClick = { onNavigate(NavDestination.Home) },
            icon = { drawScope, color -> drawHome(drawScope, color) })
        NavItem(this, "Обзор", current == NavDestination.Discover,
            onClick = { onNavigate(NavDestination.Discover) },
            icon = { drawScope, color -> drawCompass(drawScope, color) })
        NavItem(this, "Закладки", current == NavDestination.Bookmarks,
            onClick = { onNavigate(NavDestination.Bookmarks) },
            icon = { drawScope, color -> drawBookmark(drawScope, color) })
        // This slot always goes to Profile with the same icon, and only its label depends on
        // loggedIn.
        NavItem(this, if (loggedIn) "Профиль" else "Войти", current == NavDestination.Profile,
            onClick = { onNavigate(NavDestination.Profile) },
            icon = { drawScope, color -> drawPerson(drawScope, color) })
    }
}

/**
 * Receives the caller's RowScope so weight(1f) is available, and with every item at weight 1 the
 * row width splits evenly. The icon and the label share one color.
 */
@Composable
private fun NavItem(
    scope: androidx.compose.foundation.layout.RowScope,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    icon: (DrawScope, Color) -> Unit
) {
    val color = if (selected) vastAccent else vastTextMuted
    with(scope) {
        // A null indication means a tap shows no ripple.
        Column(
            modifier = Modifier.weight(1f).clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With the 24-unit grid, one unit is 22/24 dp, so the 2-unit stroke is about 1.83 dp.
            Canvas(modifier = Modifier.size(22.dp)) { icon(this, color) }
            Text(text = label, color = color, fontSize = 12.sp, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

// Simple line-art icons for bottom nav, drawn on a 24-unit grid scaled to the canvas width
private fun drawHome(scope: DrawScope, color: Color) {
    // For example, a 22 dp canvas at density 3 is 66 px wide, which gives s = 2.75 px and a 5.5 px
    // stroke. Only the width is read, so both axes use the horizontal scale.
    val s = scope.size.width / 24f
    val sw = 2f * s
    val stroke = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // Roof outline
    val roof = androidx.compose.ui.graphics.Path().apply {
        // An open polyline over the peak at (12, 4), so no line closes under the roof.
        moveTo(3f * s, 11.5f * s); lineTo(12f * s, 4f * s); lineTo(21f * s, 11.5f * s)
    }
    scope.drawPath(roof, color, style = stroke)
    // One open path runs down the left wall, across the base, up into a doorway spanning x 10 to
    // 14 at y 14, and back down and up the right wall. Each quadratic curve rounds a 1-unit
    // corner.
    val walls = androidx.compose.ui.graphics.Path().apply {
        moveTo(5.5f * s, 10f * s); lineTo(5.5f * s, 19.5f * s)
        quadraticBezierTo(5.5f * s, 20.5f * s, 6.5f * s, 20.5f * s)
        lineTo(9f * s, 20.5f * s)
        quadraticBezierTo(10f * s, 20.5f * s, 10f * s, 19.5f * s)
        lineTo(10f * s, 15f * s)
        quadraticBezierTo(10f * s, 14f * s, 11f * s, 14f * s)
        lineTo(13f * s, 14f * s)
        quadraticBezierTo(14f * s, 14f * s, 14f * s, 15f * s)
        lineTo(14f * s, 19.5f * s)
        quadraticBezierTo(14f * s, 20.5f * s, 15f * s, 20.5f * s)
        lineTo(17.5f * s, 20.5f * s)
        quadraticBezierTo(18.5f * s, 20.5f * s, 18.5f * s, 19.5f * s)
        lineTo(18.5f * s, 10f * s)
    }
    scope.drawPath(walls, color, style = stroke)
}

private fun drawCompass(scope: DrawScope, color: Color) {
    val s = scope.size.width / 24f
    val sw = 2f * s
    val stroke = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val center = Offset(12f * s, 12f * s)
    scope.drawCircle(color, radius = 9f * s, center = center, style = stroke)
    val path = androidx.compose.ui.graphics.Path().apply {
        // A closed diamond whose opposite tips (15.5, 8.5) and (8.5, 15.5) mirror through the
        // center (12, 12), as do its side points.
        moveTo(15.5f * s, 8.5f * s); lineTo(13.5f * s, 13.5f * s); lineTo(8.5f * s, 15.5f * s); lineTo(10.5f * s, 10.5f * s); close()
    }
    scope.drawPath(path, color, style = stroke)
}

private fun drawBookmark(scope: DrawScope, color: Color) {
    val s = scope.size.width / 24f
    val sw = 2f * s
    val stroke = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val path = androidx.compose.ui.graphics.Path().apply {
        // Starting at (6, 3) and closing back to it leaves 1-unit cut corners at the top. The
        // bottom rises to (12, 17) to form the notch.
        moveTo(6f * s, 3f * s); lineTo(18f * s, 3f * s); lineTo(19f * s, 4f * s)
        lineTo(19f * s, 21f * s); lineTo(12f * s, 17f * s); lineTo(5f * s, 21f * s); lineTo(5f * s, 4f * s); close()
    }
    scope.drawPath(path, color, style = stroke)
}

private fun drawPerson(scope: DrawScope, color: Color) {
    val s = scope.size.width / 24f
    val sw = 2f * s
    val stroke = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // The head spans y 4 to 12, leaving a 2-unit gap above the shoulders.
    scope.drawCircle(color, radius = 4f * s, center = Offset(12f * s, 8f * s), style = stroke)
    val path = androidx.compose.ui.graphics.Path().apply {
        // Two cubics meet at (12, 14) to form symmetric shoulders, and the path is left open so no
        // base line is drawn.
        moveTo(4f * s, 20f * s)
        cubicTo(4f * s, 16f * s, 8f * s, 14f * s, 12f * s, 14f * s)
        cubicTo(16f * s, 14f * s, 20f * s, 16f * s, 20f * s, 20f * s)
    }
    scope.drawPath(path, color, style = stroke)
}
