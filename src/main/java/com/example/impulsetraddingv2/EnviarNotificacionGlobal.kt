package com.example.impulsetraddingv2

import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.tasks.await

/**
 * Envía un anuncio push a todos los usuarios (tópico anuncios_globales) vía la Cloud Function.
 * Devuelve false si falta el título o el mensaje, o si el envío falla.
 */
suspend fun enviarNotificacionGlobal(title: String, message: String): Boolean {
    if (title.isBlank() || message.isBlank()) return false
    return try {
        FirebaseFunctions.getInstance()
            .getHttpsCallable("accSendGlobalNotification")
            .call(hashMapOf("title" to title, "message" to message))
            .await()
        true
    } catch (e: Exception) {
        false
    }
}
