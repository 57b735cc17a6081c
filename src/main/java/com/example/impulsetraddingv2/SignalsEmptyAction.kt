package com.example.impulsetraddingv2

/** Singleton no-op action. */
private object SignalsEmptyAction : () -> Unit { override fun invoke() = Unit }
