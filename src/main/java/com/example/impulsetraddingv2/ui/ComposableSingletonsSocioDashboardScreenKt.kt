package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each val is built once when the object initializes, so every caller receives the same instance.
 * None captures state, so these labels never change at runtime.
 */
object `ComposableSingletons$SocioDashboardScreenKt` {

    internal val `lambda$1733848990`: @Composable () -> Unit = {
        Text(
            text = "Panel del Socio 💼",
            color = Color.Companion.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Companion.Bold
        )
    }

    internal val `lambda$1810092094`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Volver",
            tint = Color.Companion.White
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, which place their
     * content in a Row.
     */
    internal val `lambda$-105191984`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Copiar",
            color = AccentColor
        )
    }

    internal val `lambda$-2033887598`: @Composable RowScope.() -> Unit = {
        Text(text = "Compartir")
    }

    internal val `lambda$-456241954`: @Composable RowScope.() -> Unit = {
        Text(
            text = "SOLICITAR RETIRO",
            fontWeight = FontWeight.Companion.Bold
        )
    }

    internal val `lambda$1120177540`: @Composable () -> Unit = {
        Text(text = "Solicitar retiro")
    }

    internal val `lambda$-1492415725`: @Composable () -> Unit = {
        Text(text = "Binance ID / Email")
    }

    internal val `lambda$-1398355157`: @Composable RowScope.() -> Unit = {
        Text(
            text = "ENVIAR SOLICITUD",
            color = AccentColor,
            fontWeight = FontWeight.Companion.Bold
        )
    }

    internal val `lambda$1573433193`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = Color.Companion.Gray
        )
    }
}
