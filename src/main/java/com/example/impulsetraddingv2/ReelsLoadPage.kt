/*
 * Fetches the page after nextCursor, appends its reels to the existing list and stores the
 * returned cursor for the next call.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.Reel
import com.example.impulsetraddingv2.data.ReelsRepository

private suspend fun loadReelsPage(
    sessionToken: String,
    nextCursor: MutableState<Long?>,
    reels: MutableState<List<Reel>>
) {
    val page = ReelsRepository.list(sessionToken, nextCursor.value)
    reels.value = reels.value + page.reels
    nextCursor.value = page.nextCursor
}
