/*
 * Sends the title and message as a global notification and reports the result in the status
 * message. Both fields are cleared only on success, so failed input stays in place.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState

suspend fun sendPushNotification(
    pushTitle: MutableState<String>,
    pushMessage: MutableState<String>,
    statusMessage: MutableState<String?>
) {
    val success = enviarNotificacionGlobal(pushTitle.value, pushMessage.value)
    statusMessage.value = if (success) "✅ Notificación enviada" else "❌ Error al enviar"
    if (success) {
        pushTitle.value = ""
        pushMessage.value = ""
    }
}
