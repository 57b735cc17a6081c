/*
 * A fallback per-withdrawal key function that ignores its argument and always returns null.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.Withdrawal

private object WithdrawalItemsDefaultKey : (Withdrawal) -> Any? {
    override fun invoke(withdrawal: Withdrawal): Any? {
        return null
    }
}
