/*
 * Fetches the stored promotion and copies each field into the form's state holders, turning the
 * price into editable text. The loading flag is cleared last, so a fetch that throws leaves it
 * unchanged.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState

import com.example.impulsetraddingv2.data.PromotionRepository

suspend fun loadPromotion(
    promoActive: MutableState<Boolean>,
    promoTitle: MutableState<String>,
    promoMessage: MutableState<String>,
    promoPriceInput: MutableState<String>,
    promoExpiresAt: MutableState<Long>,
    promoLoading: MutableState<Boolean>
) {
    val promotion = PromotionRepository.get()
    promoActive.value = promotion.active
    promoTitle.value = promotion.title
    promoMessage.value = promotion.message
    // Whole prices are shown without decimals; no price leaves the field empty
    promoPriceInput.value = if (promotion.priceUsd > 0) {
        // 25.0 survives the Long round trip and shows as "25"; 25.5 does not and stays "25.5".
        if (promotion.priceUsd == promotion.priceUsd.toLong().toDouble()) {
            promotion.priceUsd.toLong().toString()
        } else {
            promotion.priceUsd.toString()
        }
    } else {
        ""
    }
    promoExpiresAt.value = promotion.expiresAt
    promoLoading.value = false
}
