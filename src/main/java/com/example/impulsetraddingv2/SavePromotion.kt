/*
 * Builds a Promotion from the form's current state and saves it under the session token. The
 * success message is set only after the save returns, so a throwing save leaves the status
 * untouched.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState

import com.example.impulsetraddingv2.data.Promotion
import com.example.impulsetraddingv2.data.PromotionRepository

suspend fun savePromotion(
    sessionToken: String,
    promoPriceInput: MutableState<String>,
    promoActive: MutableState<Boolean>,
    promoTitle: MutableState<String>,
    promoMessage: MutableState<String>,
    promoExpiresAt: MutableState<Long>,
    statusMessage: MutableState<String?>
) {
    // Blank or unparseable input such as "abc" saves 0.0, which loading shows as an empty field.
    val price = promoPriceInput.value.toDoubleOrNull() ?: 0.0
    val promotion = Promotion(
        active = promoActive.value,
        title = promoTitle.value,
        message = promoMessage.value,
        priceUsd = price,
        expiresAt = promoExpiresAt.value
    )
    PromotionRepository.save(sessionToken, promotion)
    statusMessage.value = "✅ Promoción guardada"
}
