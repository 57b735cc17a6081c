/*
 * Key function that returns null for every UserStats item.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

private object UserStatsItemNullKey : (AccountRepository.UserStats) -> Any? {
    override fun invoke(item: AccountRepository.UserStats) = null
}
