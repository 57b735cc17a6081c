package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

/**
 * Envía un anuncio push a todos los usuarios (tópico anuncios_globales) vía la Cloud Function.
 * Devuelve false si falta el título o el mensaje, o si el envío falla.
 */
suspend fun enviarNotificacionGlobal(title: String, message: String): Boolean {
    if (title.isBlank() || message.isBlank()) return false
    return try {
        AccountRepository.call("accSendGlobalNotification", mapOf("title" to title, "message" to message))
        true
    } catch (e: Exception) {
        false
    }
}
