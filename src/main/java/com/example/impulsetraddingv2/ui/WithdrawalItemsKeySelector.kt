/*
 * Maps a list index to a key by applying the key function to the withdrawal at that index.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.Withdrawal

private class WithdrawalItemsKeySelector(
    private val key: (Withdrawal) -> Any,
    private val items: List<Withdrawal>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
