/*
 * Redeems the promo code typed into a dialog: it reads the stored session token, sends the trimmed
 * code to AccountRepository, then closes the dialog and calls onUpgradeSuccess on success, or
 * shows the failure message. isRedeemingCode is cleared on both return paths, after the token
 * check or after the repository call.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository

internal suspend fun redeemPromoReferido(
    context: Context,
    isRedeemingCode: MutableState<Boolean>,
    promoCodeInput: MutableState<String>,
    onUpgradeSuccess: () -> Unit,
    showPromoCodeDialog: MutableState<Boolean>
) {
    val prefs = context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("account_session_token", "").orEmpty()
    // A missing key defaults to an empty token, which stops here before any network call and
    // leaves the dialog open.
    if (token.isBlank()) {
        isRedeemingCode.value = false
        Toast.makeText(context, "Iniciá sesión para activar el código", Toast.LENGTH_SHORT).show()
        return
    }
    val code = promoCodeInput.value.trim()
    val result = AccountRepository.redeemPromoCode(token, code)
    isRedeemingCode.value = false
    result.onSuccess { days ->
        showPromoCodeDialog.value = false
        Toast.makeText(context, "¡Listo! $days días de VIP activados 🎉", Toast.LENGTH_LONG).show()
        onUpgradeSuccess()
    }.onFailure {
        Toast.makeText(context, it.message ?: "Código inválido", Toast.LENGTH_LONG).show()
    }
}
