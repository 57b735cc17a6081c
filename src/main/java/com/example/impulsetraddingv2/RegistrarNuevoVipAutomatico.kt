package com.example.impulsetraddingv2

import android.content.Context
import com.example.impulsetraddingv2.data.AccountRepository

/**
 * Activa el VIP de la cuenta con sesión guardada a partir de un ID de broker con depósito. El
 * servidor sólo lo acepta para un ID "ftd" que no se haya usado antes.
 */
suspend fun registrarNuevoVipAutomatico(context: Context, id: String): Boolean {
    val token = context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
        .getString("account_session_token", "").orEmpty()
    return try {
        AccountRepository.call("accActivateAutoVip", mapOf("sessionToken" to token, "brokerId" to id))
        true
    } catch (e: Exception) {
        false
    }
}
