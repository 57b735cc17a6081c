/*
 * Checks a profile ID with the server and routes the UI by its status. "ftd" marks the deposit
 * verified, "reg" flags that a deposit is still needed, and any other value reports the ID as not
 * found.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun promoReferidoBannerFtdCheck(
    context: Context,
    profileId: MutableState<String>,
    isVerifying: MutableState<Boolean>,
    isFtdVerified: MutableState<Boolean>,
    needsDepositStatus: MutableState<Boolean>,
) {
    val status = verifyIdWithServer(profileId.value)
    // Every branch clears isVerifying and then sets at most one outcome flag.
    when (status) {
        "ftd" -> {
            isVerifying.value = false
            isFtdVerified.value = true
        }
        "reg" -> {
            isVerifying.value = false
            needsDepositStatus.value = true
        }
        else -> {
            isVerifying.value = false
            Toast.makeText(context, "ID no encontrado. Asegúrate de usar nuestro link.", Toast.LENGTH_LONG).show()
        }
    }
}
