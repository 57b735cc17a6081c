package com.example.impulsetraddingv2

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.example.impulsetraddingv2.data.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Envía las capturas y la ventana horaria al análisis con IA del servidor y devuelve su texto. Un
 * fallo devuelve el error como texto, empezando por "❌ ".
 */
suspend fun callGeminiTradingAI(
    context: Context,
    images: List<Uri>,
    startTime: String,
    endTime: String,
    is5: Boolean
): String = try {
    val token = context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
        .getString("account_session_token", "").orEmpty()
    val imagesBase64 = withContext(Dispatchers.IO) {
        images.mapNotNull { uri ->
            context.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
        }
    }
    val result = AccountRepository.call("accAnalyzeTrading", mapOf(
        "sessionToken" to token,
        "startTime" to startTime,
        "endTime" to endTime,
        "is5" to is5,
        "imagesBase64" to imagesBase64
    ))
    (result["text"] as? String).orEmpty()
} catch (e: Exception) {
    "❌ " + (e.message ?: "Error al analizar")
}
