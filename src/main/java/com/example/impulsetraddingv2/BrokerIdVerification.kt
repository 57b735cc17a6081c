package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

/**
 * Consulta en el servidor el estado del ID del broker: "ftd" (ya depositó), "reg" (registrado sin
 * depósito) u otro. Devuelve "" si la consulta falla.
 */
suspend fun verifyIdWithServer(profileId: String): String = try {
    (AccountRepository.call("accVerifyBrokerId", mapOf("profileId" to profileId))["status"] as? String) ?: ""
} catch (e: Exception) {
    ""
}
