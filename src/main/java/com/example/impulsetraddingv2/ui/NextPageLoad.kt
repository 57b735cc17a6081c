/*
 * Moves the account list one page forward by recording the given cursor if needed, bumping the
 * page index and passing the cursor to loadUsersPage.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.UserAccount

private suspend fun nextPageLoad(
    cursor: String,
    sessionToken: String,
    pageIndex: MutableState<Int>,
    pageCursors: MutableState<List<String>>,
    loadingUsers: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    users: MutableState<List<UserAccount>>,
    nextCursor: MutableState<String>,
) {
    // The cursor is appended only when the new index is past the end: index 0, size 1 appends;
    // index 0, size 2 does not.
    if (pageIndex.value + 1 >= pageCursors.value.size) {
        pageCursors.value = pageCursors.value + cursor
    }
    pageIndex.value += 1
    loadUsersPage(
        sessionToken = sessionToken,
        loadingUsers = loadingUsers,
        searchQuery = searchQuery,
        users = users,
        nextCursor = nextCursor,
        cursor = cursor,
    )
}
