/*
 * Maps a list index to the key computed for the UserStats item there; an index outside the list
 * throws.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

private class UserStatsItemKey(
    private val key: (AccountRepository.UserStats) -> Any?,
    private val items: List<AccountRepository.UserStats>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
