/*
 * Maps a list index to a key by applying the key function to the account at that index.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.UserAccount

private class AccountItemsKeySelector(
    private val key: (UserAccount) -> Any,
    private val items: List<UserAccount>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
