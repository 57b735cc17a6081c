/*
 * Maps a list index to a content type by applying the contentType function to the withdrawal at
 * that index.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.Withdrawal

private class WithdrawalItemsContentTypeSelector(
    private val contentType: (Withdrawal) -> Any?,
    private val items: List<Withdrawal>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
