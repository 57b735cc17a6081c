/*
 * Draws a one-pixel dark gray line along the bottom edge of whatever it is drawn behind.
 */
package com.example.impulsetraddingv2

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object UserStatsDrawBehind : (DrawScope) -> Unit {
    /**
     * For a 300x48 area, the line runs from (0, 48) to (300, 48).
     */
    override fun invoke(drawScope: DrawScope) = with(drawScope) {
        // Bottom divider line across the full width
        drawLine(
            color = Color.DarkGray,
            start = Offset(0f, size.height),
            end = Offset(size.width, size.height),
            strokeWidth = 1f
        )
    }
}
