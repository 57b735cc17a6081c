/*
 * Downgrades a user to the FREE role through AccountRepository. It then calls the caller's refresh
 * callback and after that the dismiss callback, always in that order.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UserAccount

internal suspend fun setUserRoleFreeAndClose(
    sessionToken: String,
    user: UserAccount,
    onChanged: () -> Unit,
    onDismiss: () -> Unit
) {
    AccountRepository.setRole(sessionToken, user.username, Role.FREE)
    // Runs only after setRole returns, so a thrown error skips both refresh and dismiss.
    onChanged(); onDismiss()
}
