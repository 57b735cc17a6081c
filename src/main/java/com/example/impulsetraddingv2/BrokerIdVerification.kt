package com.example.impulsetraddingv2

import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.tasks.await

/**
 * Consulta en el servidor el estado del ID del broker: "ftd" (ya depositó), "reg" (registrado sin
 * depósito) u otro. Devuelve "" si la consulta falla.
 */
suspend fun verifyIdWithServer(profileId: String): String = try {
    val result = FirebaseFunctions.getInstance()
        .getHttpsCallable("accVerifyBrokerId")
        .call(hashMapOf("profileId" to profileId))
        .await()
    ((result.data as? Map<*, *>)?.get("status") as? String) ?: ""
} catch (e: Exception) {
    ""
}
