/*
 * Marks a withdrawal PAID by its id through the repository, then notifies the caller.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Withdrawal

internal suspend fun setWithdrawalPaid(sessionToken: String, w: Withdrawal, onChanged: () -> Unit) {
    AccountRepository.setWithdrawalStatus(sessionToken, w.id, "PAID")
    // Skipped if the status update throws.
    onChanged()
}
