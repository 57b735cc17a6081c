/*
 * Immutable value holding one open trade's id, direction, stake and expiry time.
 */
package com.example.impulsetraddingv2

data class OpenBrokerTrade(val id: Long, val direction: String, val stake: Double, val expiryTime: Long)
