/*
 * Describes a promotion's title, message, USD price and optional expiry.
 */
package com.example.impulsetraddingv2.data

data class Promotion(
    val active: Boolean = false,
    val title: String = "",
    val message: String = "",
    val priceUsd: Double = 0.0,
    // Epoch millis. 0 means no expiry.
    val expiresAt: Long = 0L
) {
    /**
     * Expiry equal to the current time already counts as expired.
     */
    val isCurrentlyActive: Boolean
        get() = active && (expiresAt <= 0L || expiresAt > System.currentTimeMillis())
}
