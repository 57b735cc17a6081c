/*
 * Maps a list index to a content type by applying the contentType function to the account at that
 * index.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.UserAccount

private class AccountItemsContentTypeSelector(
    private val contentType: (UserAccount) -> Any?,
    private val items: List<UserAccount>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
