package com.example.impulsetraddingv2

/** Content type for every signal item: always null. */
private object SignalsItemsTypeFunction : (Any) -> Any? { override fun invoke(item: Any): Any? = null }
