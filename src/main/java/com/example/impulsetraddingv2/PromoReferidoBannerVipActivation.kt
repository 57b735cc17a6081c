/*
 * Registers the profile as VIP. On success it greets the trader, closes the dialog, opens the
 * Telegram invitation and calls onUpgradeSuccess. On failure it shows a short error toast.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun promoReferidoBannerVipActivation(
    context: Context,
    onUpgradeSuccess: () -> Unit,
    profileId: MutableState<String>,
    isVerifying: MutableState<Boolean>,
    traderName: MutableState<String>,
    showDialog: MutableState<Boolean>,
) {
    val success = registrarNuevoVipAutomatico(context, profileId.value)
    // The flag is cleared before branching, so it resets on both outcomes.
    isVerifying.value = false
    if (success) {
        Toast.makeText(context, "¡Acceso VIP Activado! Bienvenido ${traderName.value}", Toast.LENGTH_LONG).show()
        showDialog.value = false
        abrirTelegramConInvitacion(context)
        onUpgradeSuccess()
    } else {
        Toast.makeText(context, "Error al activar VIP. Inténtalo de nuevo.", Toast.LENGTH_SHORT).show()
    }
}
