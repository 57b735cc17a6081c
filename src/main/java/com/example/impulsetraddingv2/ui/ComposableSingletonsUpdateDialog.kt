package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Has no receiver, so it fits a plain composable slot such as a dialog title.
 */
internal val lambda1545848201: @Composable () -> Unit = {
    Text(
        "🚀 Actualización disponible",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}

/**
 * The RowScope receiver matches the Material3 button content slot, and top-level vals give one
 * shared instance across recompositions.
 */
internal val lambda233140774: @Composable (RowScope.() -> Unit) = {
    Text(
        "ACTUALIZAR AHORA",
        color = AccentColor,
        fontWeight = FontWeight.Bold
    )
}

internal val lambda2114764831: @Composable (RowScope.() -> Unit) = {
    Text(
        "MÁS TARDE",
        color = Color.Gray
    )
}

internal val lambda88442591: @Composable (RowScope.() -> Unit) = {
    Text(
        "REINTENTAR",
        color = AccentColor,
        fontWeight = FontWeight.Bold
    )
}

internal val lambda1857914205: @Composable (RowScope.() -> Unit) = {
    Text(
        "ABRIR AJUSTES",
        color = AccentColor,
        fontWeight = FontWeight.Bold
    )
}
