/*
 * Fetches one page of users for the current search and writes the users and the next cursor into
 * the caller's state.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount

/** Carga una página de usuarios con la búsqueda actual; el cursor "" es la primera página. */
internal suspend fun loadUsersPage(
    sessionToken: String,
    loadingUsers: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    users: MutableState<List<UserAccount>>,
    nextCursor: MutableState<String>,
    cursor: String,
) {
    loadingUsers.value = true
    // An empty cursor is sent as null. The search text is read when the call runs, so a changed
    // query applies to the next page loaded.
    val page = AccountRepository.listUsersPage(sessionToken, searchQuery.value, cursor.ifEmpty { null })
    users.value = page.users
    // "" cuando no hay página siguiente.
    nextCursor.value = page.nextCursor ?: ""
    loadingUsers.value = false
}
