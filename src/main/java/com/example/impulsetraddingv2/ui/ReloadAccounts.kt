/*
 * Delegates a full refresh to reload, passing the session token and every account, withdrawal and
 * paging state unchanged.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.data.Withdrawal

private suspend fun reloadAccounts(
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
    // Named arguments keep same-typed states such as loading and loadingUsers, or socios and
    // users, from being swapped if reload's parameters are reordered.
    reload(
        sessionToken = sessionToken,
        loading = loading,
        socios = socios,
        withdrawals = withdrawals,
        pageCursors = pageCursors,
        pageIndex = pageIndex,
        loadingUsers = loadingUsers,
        searchQuery = searchQuery,
        users = users,
        nextCursor = nextCursor,
    )
}
