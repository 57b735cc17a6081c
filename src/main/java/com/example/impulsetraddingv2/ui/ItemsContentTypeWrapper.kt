/*
 * Turns a per-item content-type function into a per-index one by reading items[index] first.
 */
package com.example.impulsetraddingv2.ui

class ItemsContentTypeWrapper(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
