/*
 * Holds one page of Reel items plus an optional cursor; both default to empty or null.
 */
package com.example.impulsetraddingv2.data

data class ReelsPage(
    val reels: List<Reel> = emptyList(),
    val nextCursor: Long? = null,
)
