/*
 * Content-type function that returns null for every item, of any type.
 */
package com.example.impulsetraddingv2.ui

object ItemsContentTypeDefault : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
