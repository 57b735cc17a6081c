/*
 * Reports a deposit for review by calling the accCreateDeposit cloud function with the session
 * token, amount, reference, payment method and a local timestamp. On success it clears the loading
 * flag, shows a confirmation toast and then calls onBack. On an Exception it clears the flag and
 * shows the message instead.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.google.firebase.functions.FirebaseFunctions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.tasks.await

private suspend fun submitDeposit(
    sessionToken: String,
    amountNum: Double,
    context: Context,
    onBack: () -> Unit,
    reference: MutableState<String>,
    selectedMethod: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        // Uses day/month/year with 24-hour time in the device's locale and time zone, and sends it
        // as text rather than as a timestamp.
        val date = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
        val data = hashMapOf(
            "sessionToken" to sessionToken,
            "amount" to amountNum,
            "reference" to reference.value,
            "method" to selectedMethod.value,
            "date" to date
        )
        FirebaseFunctions.getInstance().getHttpsCallable("accCreateDeposit").call(data).await()
        isLoading.value = false
        Toast.makeText(context, "Depósito enviado a revisión", Toast.LENGTH_LONG).show()
        onBack()
    } catch (e: Exception) {
        isLoading.value = false
        Toast.makeText(context, "Error al reportar el depósito: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
