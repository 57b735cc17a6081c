/*
 * Turns on unlimited AI for the user by passing true to setAiUnlimited, using the session token.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

internal suspend fun grantAiUnlimitedAndClose(
    sessionToken: String,
    user: UserAccount,
    onChanged: () -> Unit,
    onDismiss: () -> Unit
) {
    AccountRepository.setAiUnlimited(sessionToken, user.username, true)
    // Runs only if setAiUnlimited returns without throwing, and onChanged always comes before
    // onDismiss.
    onChanged(); onDismiss()
}
