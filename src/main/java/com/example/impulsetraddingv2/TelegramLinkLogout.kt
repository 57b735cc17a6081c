/*
 * Logs out the given session token through AccountRepository, suspending until the call returns.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

private suspend fun telegramLinkLogout(sessionToken: String) {
    AccountRepository.logout(sessionToken)
}
