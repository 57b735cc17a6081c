/*
 * Ends the session for the given token through AccountRepository.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

private suspend fun dashboardLogout(token: String) {
    AccountRepository.logout(token)
}
