package com.example.impulsetraddingv2.ui

/**
 * Gives every item the same null content type, so all items share one type.
 */
object ItemsContentTypeDefault : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
