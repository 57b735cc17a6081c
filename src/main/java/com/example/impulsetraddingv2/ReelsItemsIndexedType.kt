/*
 * Index-to-content-type lambda that returns null for every reel.
 */
package com.example.impulsetraddingv2

import com.example.impulsetraddingv2.data.Reel

private class ReelsItemsIndexedType(private val items: List<Reel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here.
        items[index]
        return null
    }
}
