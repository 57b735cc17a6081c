/*
 * Maps a list index to the content type computed for that signal map.
 */
package com.example.impulsetraddingv2

private class SignalsItemContentType(
    private val contentType: (Map<String, String>) -> Any?,
    private val items: List<Map<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
