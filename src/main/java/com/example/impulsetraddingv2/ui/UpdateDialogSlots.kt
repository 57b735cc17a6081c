/*
 * Fixed title and button labels for an update prompt, plus retry and open-settings buttons. They
 * are declared as top-level values, so each label is a single shared instance.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Has no receiver, so it fits a plain composable slot such as a dialog title.
 */
internal val updateAvailableTitle: @Composable () -> Unit = {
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
internal val updateNowText: @Composable (RowScope.() -> Unit) = {
    Text(
        "ACTUALIZAR AHORA",
        color = AccentColor,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Gray with normal weight, unlike the accent-colored bold labels around it, so postponing stands
 * apart from the other actions.
 */
internal val laterText: @Composable (RowScope.() -> Unit) = {
    Text(
        "MÁS TARDE",
        color = Color.Gray
    )
}

/**
 * Same style as updateNowText and openSettingsText; only the label differs.
 */
internal val retryText: @Composable (RowScope.() -> Unit) = {
    Text(
        "REINTENTAR",
        color = AccentColor,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Accent color and bold, like the other primary action labels in this file.
 */
internal val openSettingsText: @Composable (RowScope.() -> Unit) = {
    Text(
        "ABRIR AJUSTES",
        color = AccentColor,
        fontWeight = FontWeight.Bold
    )
}
