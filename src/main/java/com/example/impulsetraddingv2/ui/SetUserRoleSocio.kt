/*
 * Switches the given user to the SOCIO role through the repository, keyed by username and
 * authorized by the session token.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UserAccount

private suspend fun setUserRoleSocio(sessionToken: String, user: UserAccount, onChanged: () -> Unit, onDismiss: () -> Unit) {
    AccountRepository.setRole(sessionToken, user.username, Role.SOCIO)
    // Refresh runs before dismiss, and neither runs if setRole throws.
    onChanged()
    onDismiss()
}
