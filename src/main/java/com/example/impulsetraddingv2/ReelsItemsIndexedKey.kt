/*
 * Adapts an (index, reel) key function to an index-only lambda by looking up the reel.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.Reel

private class ReelsItemsIndexedKey(
    private val key: (Int, Reel) -> Any,
    private val items: List<Reel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
