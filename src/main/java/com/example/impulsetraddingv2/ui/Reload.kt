/*
 * Two reload overloads refill screen state from AccountRepository, one for the partner-management
 * view and one for the partner dashboard. Each calls the repository in sequence and clears its
 * loading flag only at the end. The management overload also resets the paging state and loads the
 * first users page through loadUsersPage.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.data.Withdrawal

/** Gestión de socios: socios, retiros y la primera página de usuarios (la paginación vuelve al inicio). */
internal suspend fun reload(
    sessionToken: String,
    loading: MutableState<Boolean>,
    socios: MutableState<List<UserAccount>>,
    withdrawals: MutableState<List<Withdrawal>>,
    pageCursors: MutableState<List<String>>,
    pageIndex: MutableState<Int>,
    loadingUsers: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    users: MutableState<List<UserAccount>>,
    nextCursor: MutableState<String>,
) {
    socios.value = AccountRepository.usersByRole(sessionToken, Role.SOCIO)
    withdrawals.value = AccountRepository.listWithdrawals(sessionToken)
    // Resetting the cursor list to the single first-page cursor, with the index at 0, makes paging
    // start again from the first page loaded below.
    pageCursors.value = listOf("")
    pageIndex.value = 0
    loadUsersPage(sessionToken, loadingUsers, searchQuery, users, nextCursor, cursor = "")
    // Cleared only after every call has returned, the users page included.
    loading.value = false
}

/** Panel del socio (propio o de targetUsername): referidos, retiros y ganancias del mes pasado y del actual. */
internal suspend fun reload(
    sessionToken: String,
    targetUsername: String?,
    loading: MutableState<Boolean>,
    referrals: MutableState<List<UserAccount>>,
    withdrawals: MutableState<List<Withdrawal>>,
    partnerProgramEarningsLastMonth: MutableState<Double>,
    partnerProgramEarningsCurrentMonth: MutableState<Double>,
) {
    referrals.value = AccountRepository.myReferrals(sessionToken, targetUsername)
    withdrawals.value = AccountRepository.myWithdrawals(sessionToken, targetUsername)
    // partnerProgramEarnings no recibe un usuario: son las del dueño de la sesión.
    partnerProgramEarningsLastMonth.value = AccountRepository.partnerProgramEarnings(sessionToken, "last")
    // Two separate requests, one per period key, run one after the other.
    partnerProgramEarningsCurrentMonth.value = AccountRepository.partnerProgramEarnings(sessionToken, "current")
    // The flag stays as the caller left it until all four values are assigned.
    loading.value = false
}
