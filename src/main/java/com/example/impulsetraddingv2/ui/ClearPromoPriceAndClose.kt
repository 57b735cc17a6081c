/*
 * Removes the user's promo price through the repository, using the admin session token.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

internal suspend fun clearPromoPriceAndClose(
    sessionToken: String,
    user: UserAccount,
    onChanged: () -> Unit,
    onDismiss: () -> Unit
) {
    AccountRepository.clearPromoPrice(sessionToken, user.username)
    // Runs only if clearPromoPrice returns without throwing, and onChanged always comes before
    // onDismiss.
    onChanged(); onDismiss()
}
