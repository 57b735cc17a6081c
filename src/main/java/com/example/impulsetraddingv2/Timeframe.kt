package com.example.impulsetraddingv2

/**
 * One chart timeframe: key is what the broker server receives, label is what the chip shows.
 */
data class Timeframe(val key: String, val label: String)
