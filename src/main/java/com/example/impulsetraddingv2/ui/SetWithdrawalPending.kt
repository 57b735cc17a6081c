/*
 * Sets a withdrawal back to PENDING by its id through the repository, then notifies the caller.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Withdrawal

internal suspend fun setWithdrawalPending(sessionToken: String, w: Withdrawal, onChanged: () -> Unit) {
    AccountRepository.setWithdrawalStatus(sessionToken, w.id, "PENDING")
    // Skipped if the status update throws.
    onChanged()
}
