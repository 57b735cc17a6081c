/*
 * Maps a list index to the content type computed for that UserStats item; an index outside the
 * list throws.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.AccountRepository

private class UserStatsItemContentType(
    private val contentType: (AccountRepository.UserStats) -> Any?,
    private val items: List<AccountRepository.UserStats>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
