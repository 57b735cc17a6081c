/*
 * Switches the given user to the FREE role through the repository, keyed by username and
 * authorized by the session token.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UserAccount

private suspend fun setUserRoleFree(sessionToken: String, user: UserAccount, onChanged: () -> Unit, onDismiss: () -> Unit) {
    AccountRepository.setRole(sessionToken, user.username, Role.FREE)
    // Both callbacks run only after setRole returns, so an exception skips them.
    onChanged()
    onDismiss()
}
