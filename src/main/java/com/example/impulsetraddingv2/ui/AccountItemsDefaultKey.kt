/*
 * A fallback per-account key function that ignores its argument and always returns null.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.UserAccount

private object AccountItemsDefaultKey : (UserAccount) -> Any? {
    override fun invoke(account: UserAccount): Any? {
        return null
    }
}
