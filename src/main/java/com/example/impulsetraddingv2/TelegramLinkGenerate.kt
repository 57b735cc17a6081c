/*
 * Passes the session token and the loading, error and link-info states unchanged to
 * generateTelegramCode.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository

private suspend fun telegramLinkGenerate(
    sessionToken: String,
    isLoadingCode: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    linkInfo: MutableState<AccountRepository.TelegramLinkInfo?>,
) {
    // The same MutableState objects are forwarded, so any updates made there show up in the
    // caller's state.
    generateTelegramCode(
        sessionToken = sessionToken,
        isLoadingCode = isLoadingCode,
        errorMsg = errorMsg,
        linkInfo = linkInfo,
    )
}
