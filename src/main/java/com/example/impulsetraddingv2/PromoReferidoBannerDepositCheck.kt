/*
 * Asks the server for the profile's status and marks the deposit verified only when the answer is
 * "ftd". Any other answer shows a toast asking to retry later.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun promoReferidoBannerDepositCheck(
    context: Context,
    profileId: MutableState<String>,
    isVerifying: MutableState<Boolean>,
    isFtdVerified: MutableState<Boolean>,
) {
    val nuevoStatus = verifyIdWithServer(profileId.value)
    if (nuevoStatus == "ftd") {
        // isVerifying is cleared in both branches, so the verifying flag resets whatever the
        // server returns.
        isVerifying.value = false
        isFtdVerified.value = true
    } else {
        isVerifying.value = false
        Toast.makeText(context, "Aún no visualizamos tu depósito. Inténtalo en unos minutos.", Toast.LENGTH_LONG).show()
    }
}
