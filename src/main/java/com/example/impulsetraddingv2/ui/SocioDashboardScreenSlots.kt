/*
 * Supplies the partner dashboard with fixed text and icon slots. These cover the top-bar title and
 * back icon, the copy and share buttons, and the withdrawal request button. They also cover the
 * withdrawal dialog's title, its field label and its two action buttons.
 */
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
object SocioDashboardScreenSlots {

    /**
     * Has no receiver, so it fits a top-bar title slot. It uses the same white, 18sp, bold style
     * as the educational center title.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = "Panel del Socio 💼",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same icon, label and tint as the educational center's back icon, but a separate instance
     * owned by this object.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Volver",
            tint = Color.White
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, which place their
     * content in a Row.
     */
    internal val copyText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Copiar",
            color = AccentColor
        )
    }

    /**
     * Sets no color, so the text takes the content color of the button that hosts it, unlike the
     * accent-colored copy label.
     */
    internal val shareText: @Composable RowScope.() -> Unit = {
        Text(text = "Compartir")
    }

    /**
     * Bold with no color of its own, so the hosting button's content color applies.
     */
    internal val requestWithdrawalText: @Composable RowScope.() -> Unit = {
        Text(
            text = "SOLICITAR RETIRO",
            fontWeight = FontWeight.Bold
        )
    }

    internal val withdrawDialogTitle: @Composable () -> Unit = {
        Text(text = "Solicitar retiro")
    }

    /**
     * A plain composable with no RowScope receiver, so it fits a text field's label slot rather
     * than a button.
     */
    internal val binanceDataLabel: @Composable () -> Unit = {
        Text(text = "Binance ID / Email")
    }

    internal val sendRequestText: @Composable RowScope.() -> Unit = {
        Text(
            text = "ENVIAR SOLICITUD",
            color = AccentColor,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Gray instead of the accent color, which sets it apart from the send label beside it.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = Color.Gray
        )
    }
}
