/*
 * Passes the session token to the account repository's logout call.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

internal suspend fun logoutAccount(token: String) {
    AccountRepository.logout(token)
}
