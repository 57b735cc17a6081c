/*
 * Asks AccountRepository for the session's account and calls onLinked only if it exists and
 * reports Telegram as linked; otherwise it ends the check and shows a toast.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

private suspend fun telegramLinkCheck(
    sessionToken: String,
    onLinked: (UserAccount) -> Unit,
    context: Context,
    isCheckingNow: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    val acct = AccountRepository.getSession(sessionToken)
    // A null account takes the same path as an account without Telegram linked.
    if (acct != null && acct.hasTelegramLinked) {
        onLinked(acct)
    } else {
        // isCheckingNow is reset only on failure; on success, resetting it is left to onLinked or
        // the caller.
        isCheckingNow.value = false
        errorMsg.value = null
        Toast.makeText(
            context,
            "Todavía no detectamos la conexión. Asegurate de haber tocado \"Iniciar\" en Telegram.",
            Toast.LENGTH_LONG,
        ).show()
    }
}
