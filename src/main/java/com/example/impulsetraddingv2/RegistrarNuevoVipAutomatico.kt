package com.example.impulsetraddingv2

import android.content.Context
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.tasks.await

/**
 * Activa el VIP de la cuenta con sesión guardada a partir de un ID de broker con depósito. El
 * servidor sólo lo acepta para un ID "ftd" que no se haya usado antes.
 */
suspend fun registrarNuevoVipAutomatico(context: Context, id: String): Boolean {
    val token = context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
        .getString("account_session_token", "").orEmpty()
    return try {
        FirebaseFunctions.getInstance()
            .getHttpsCallable("accActivateAutoVip")
            .call(hashMapOf("sessionToken" to token, "brokerId" to id))
            .await()
        true
    } catch (e: Exception) {
        false
    }
}
