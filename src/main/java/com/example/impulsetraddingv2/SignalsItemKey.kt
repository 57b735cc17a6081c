/*
 * Maps a list index to the key computed for the signal map at that index.
 */
package com.example.impulsetraddingv2

private class SignalsItemKey(
    private val key: (Map<String, String>) -> Any?,
    private val items: List<Map<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
