/*
 * Sends a withdrawal request, closes the dialog, shows a confirmation toast, then reloads the
 * referral, withdrawal and earnings state.
 */
package com.example.impulsetraddingv2.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.data.Withdrawal

private suspend fun submitWithdrawal(effectiveToken: String?, value: String, targetUsername: String?, context: Context, showWithdrawDialog: MutableState<Boolean>, loading: MutableState<Boolean>, referrals: MutableState<List<UserAccount>>, withdrawals: MutableState<List<Withdrawal>>, partnerProgramEarningsLastMonth: MutableState<Double>, partnerProgramEarningsCurrentMonth: MutableState<Double>) {
    // A null token becomes an empty string. If this call throws, the dialog stays open and no
    // toast or reload happens.
    AccountRepository.requestWithdrawal(effectiveToken.orEmpty(), value, targetUsername)
    showWithdrawDialog.value = false
    Toast.makeText(context, "Solicitud enviada", Toast.LENGTH_SHORT).show()
    // Uses the same empty-string fallback for the token as the request above.
    reload(effectiveToken.orEmpty(), targetUsername, loading, referrals, withdrawals, partnerProgramEarningsLastMonth, partnerProgramEarningsCurrentMonth)
}
