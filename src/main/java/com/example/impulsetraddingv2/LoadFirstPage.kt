package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.Reel
import com.example.impulsetraddingv2.data.ReelsRepository

/** Vuelve a cargar los reels desde la primera página: reemplaza la lista y el cursor. */
suspend fun loadFirstPage(
    sessionToken: String,
    reels: MutableState<List<Reel>>,
    nextCursor: MutableState<Long?>
) {
    val page = ReelsRepository.list(sessionToken, null)
    reels.value = page.reels
    nextCursor.value = page.nextCursor
}
