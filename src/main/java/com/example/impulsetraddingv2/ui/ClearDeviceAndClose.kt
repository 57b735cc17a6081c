/*
 * Clears the device stored for the user through the repository, using the admin session token.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

internal suspend fun clearDeviceAndClose(
    sessionToken: String,
    user: UserAccount,
    onChanged: () -> Unit,
    onDismiss: () -> Unit
) {
    AccountRepository.clearDevice(sessionToken, user.username)
    // Runs only if clearDevice returns without throwing, and onChanged always comes before
    // onDismiss.
    onChanged(); onDismiss()
}
