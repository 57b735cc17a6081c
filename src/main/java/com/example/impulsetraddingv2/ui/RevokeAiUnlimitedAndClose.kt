/*
 * Turns off unlimited AI for the user by passing false to setAiUnlimited, using the session token.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

internal suspend fun revokeAiUnlimitedAndClose(
    sessionToken: String,
    user: UserAccount,
    onChanged: () -> Unit,
    onDismiss: () -> Unit
) {
    AccountRepository.setAiUnlimited(sessionToken, user.username, false)
    // Runs only if setAiUnlimited returns without throwing, and onChanged always comes before
    // onDismiss.
    onChanged(); onDismiss()
}
