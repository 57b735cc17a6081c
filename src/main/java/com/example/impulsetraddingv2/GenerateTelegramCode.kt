package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository

/** Pide al servidor un código de vinculación de Telegram: linkInfo o el error, y termina la carga. */
internal suspend fun generateTelegramCode(
    sessionToken: String,
    isLoadingCode: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    linkInfo: MutableState<AccountRepository.TelegramLinkInfo?>,
) {
    AccountRepository.startTelegramLink(sessionToken)
        .onSuccess { linkInfo.value = it; errorMsg.value = null }
        .onFailure { errorMsg.value = it.message ?: "No se pudo generar el código de vinculación." }
    isLoadingCode.value = false
}
