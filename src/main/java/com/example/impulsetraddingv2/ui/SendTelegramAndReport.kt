/*
 * Sends a Telegram message to the user through the repository and reports the outcome with a
 * toast. On success it also clears the message input.
 */
package com.example.impulsetraddingv2.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

internal suspend fun sendTelegramAndReport(
    sessionToken: String,
    user: UserAccount,
    text: String,
    context: Context,
    telegramMessageInput: MutableState<String>,
    isSendingTelegram: MutableState<Boolean>
) {
    val result = AccountRepository.sendTelegramMessage(sessionToken, user.username, text)
    result.onSuccess { telegramMessageInput.value = ""; Toast.makeText(context, "Mensaje enviado", Toast.LENGTH_SHORT).show() }
    // On failure it shows the exception's message, or a fallback text when there is none, for the
    // longer toast time.
    result.exceptionOrNull()?.let { Toast.makeText(context, it.message ?: "No se pudo enviar", Toast.LENGTH_LONG).show() }
    // The sending flag is reset after either outcome, but not if sendTelegramMessage throws
    // instead of returning a failure.
    isSendingTelegram.value = false
}
