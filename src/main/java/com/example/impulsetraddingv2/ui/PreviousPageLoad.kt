/*
 * Moves the account list one page back by decrementing the page index and reloading with the
 * cursor stored for that page.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.UserAccount

private suspend fun previousPageLoad(
    sessionToken: String,
    pageIndex: MutableState<Int>,
    pageCursors: MutableState<List<String>>,
    loadingUsers: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    users: MutableState<List<UserAccount>>,
    nextCursor: MutableState<String>,
) {
    // Precondition: pageIndex must be at least 1, because the decremented value indexes
    // pageCursors.
    pageIndex.value -= 1
    loadUsersPage(
        sessionToken = sessionToken,
        loadingUsers = loadingUsers,
        searchQuery = searchQuery,
        users = users,
        nextCursor = nextCursor,
        cursor = pageCursors.value[pageIndex.value],
    )
}
