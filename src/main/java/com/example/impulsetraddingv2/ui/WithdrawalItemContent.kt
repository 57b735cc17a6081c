/*
 * Renders one withdrawal row by looking up the withdrawal at an index and showing it in a
 * WithdrawalCard with an action callback. The callback is a WithdrawalCardAction built from the
 * coroutine scope, session token and shared screen states, so a card action can update the same
 * account, withdrawal and paging states the rest of the screen reads.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.data.Withdrawal
import kotlinx.coroutines.CoroutineScope

private class WithdrawalItemContent(
    private val items: List<Withdrawal>,
    private val sessionToken: String,
    private val coroutineScope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val socios: MutableState<List<UserAccount>>,
    private val withdrawals: MutableState<List<Withdrawal>>,
    private val pageCursors: MutableState<List<String>>,
    private val pageIndex: MutableState<Int>,
    private val loadingUsers: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val users: MutableState<List<UserAccount>>,
    private val nextCursor: MutableState<String>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must be inside items, which is the list captured at construction rather than
        // withdrawals.value.
        val withdrawal = items[index]
        // The card callback is rebuilt only when the coroutine scope changes
        val onAction = remember(coroutineScope) {
            // Because coroutineScope is the only key, a new sessionToken alone keeps the earlier
            // action.
            WithdrawalCardAction(
                coroutineScope,
                sessionToken,
                loading,
                socios,
                withdrawals,
                pageCursors,
                pageIndex,
                loadingUsers,
                searchQuery,
                users,
                nextCursor
            )
        }
        WithdrawalCard(withdrawal, sessionToken, onAction)
    }
}
